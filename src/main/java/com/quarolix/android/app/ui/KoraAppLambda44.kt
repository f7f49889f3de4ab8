package com.quarolix.android.app.ui

import com.quarolix.android.app.TunnelClient

/**
 * classId 0 sends message 12, every other value sends 13; neither carries a payload.
 */
class KoraAppLambda44(
    private val tunnelClient: TunnelClient,
    private val classId: Int
) : () -> Unit {
    override fun invoke(): Unit {
        when (classId) {
            0 -> tunnelClient.send(12, null)
            else -> tunnelClient.send(13, null)
        }
    }
}
