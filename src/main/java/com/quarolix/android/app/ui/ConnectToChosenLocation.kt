/*
 * Turns a two-argument connect callback into a no-argument action; each call reads the chosen
 * location id from the snapshot State at that moment, so a later choice needs no new object.
 */
package com.quarolix.android.app.ui

import androidx.compose.runtime.State
import com.quarolix.android.tunnel.ipc.Snapshot

class ConnectToChosenLocation(
    private val onConnect: (Int?, Boolean) -> Unit,
    private val snapshot: State<Snapshot>,
    private val kind: Int
) : () -> Unit {
    override fun invoke(): Unit {
        // kind 0 passes false, every other value passes true.
        when (kind) {
            0 -> onConnect(snapshot.value.chosenLocationId, false)
            else -> onConnect(snapshot.value.chosenLocationId, true)
        }
    }
}
