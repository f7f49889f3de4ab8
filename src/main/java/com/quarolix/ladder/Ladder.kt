package com.quarolix.ladder

import com.quarolix.android.tunnel.AwgTunnelControl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Tear down the tunnel and return to Idle. Safe to call repeatedly. */
suspend fun Ladder.disconnect() {
    // Guard keeps repeat calls from tearing down twice; the log and Idle state still happen every
    // call.
    if (established) {
        // Teardown runs on the IO dispatcher, off the caller's thread.
        withContext(Dispatchers.IO) { (tunnel as AwgTunnelControl).teardown() }
        established = false
    }
    log("disconnected")
    _state.value = LadderState.Idle
}
