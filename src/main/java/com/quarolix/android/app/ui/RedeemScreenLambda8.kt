package com.quarolix.android.app.ui

import androidx.compose.runtime.Composable

import com.quarolix.android.tunnel.ipc.Snapshot

/**
 * Holds every argument needed to call RedeemScreen again; `$changed` is accepted but never stored
 * or used.
 */
class RedeemScreenLambda8(
    private val snapshot: Snapshot,
    private val link: String,
    private val onScannedConsumed: () -> Unit,
    private val name: String,
    private val onClearLink: () -> Unit,
    private val onClearName: () -> Unit,
    private val onRedeem: (String, String) -> Unit,
    private val onScan: () -> Unit,
    `$changed`: Int
) {
    @Composable
    operator fun invoke() {
        // Arguments are passed in constructor order, which must match RedeemScreen's parameter
        // order.
        RedeemScreen(
                snapshot,
                link,
                onScannedConsumed,
                name,
                onClearLink,
                onClearName,
                onRedeem,
                onScan,
        )
    }
}
