package com.quarolix.android.app.ui

import androidx.compose.runtime.State
import com.quarolix.android.tunnel.ipc.Snapshot

/**
 * Both cases read the chosen location from the current snapshot at click time; only the Boolean
 * passed on differs.
 */
class KoraAppLambda42(
    private val function: (Int?, Boolean) -> Unit,
    private val state: State<*>,
    private val classId: Int
) : () -> Unit {
    override fun invoke(): Unit {
        // classId 0 passes false, every other value passes true.
        when (classId) {
            0 -> {
                // The state must hold a Snapshot; any other value throws ClassCastException.
                val snap = state.value as Snapshot
                val chosenLocationId = snap.chosenLocationId
                function(chosenLocationId, false)
            }
            else -> {
                val snap = state.value as Snapshot
                val chosenLocationId = snap.chosenLocationId
                function(chosenLocationId, true)
            }
        }
    }
}
