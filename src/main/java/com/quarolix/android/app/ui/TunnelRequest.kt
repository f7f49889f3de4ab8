package com.quarolix.android.app.ui

import com.quarolix.android.app.TunnelClient

/**
 * kind 0 sends message 12, every other value sends 13; neither carries a payload.
 */
class TunnelRequest(
    private val tunnelClient: TunnelClient,
    private val kind: Int
) : () -> Unit {
    override fun invoke(): Unit {
        when (kind) {
            // Both kinds send a null payload; the kind only picks the message code.
            0 -> tunnelClient.send(12, null)
            else -> tunnelClient.send(13, null)
        }
    }
}
