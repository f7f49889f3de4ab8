/*
 * RedeemScreenRecompose stores every argument of one RedeemScreen call so the screen can be drawn
 * again later with exactly those values. Its invoke forwards the eight stored values, in
 * constructor order.
 */
package com.quarolix.android.app.ui

import androidx.compose.runtime.Composable

import com.quarolix.android.tunnel.ipc.Snapshot

/**
 * Holds every argument needed to call RedeemScreen again; `changed` is accepted but never stored
 * or used.
 */
class RedeemScreenRecompose(
    private val snapshot: Snapshot,
    private val incomingLink: String,
    private val onLinkHandled: () -> Unit,
    private val scanned: String,
    private val onScannedConsumed: () -> Unit,
    private val onScan: () -> Unit,
    private val onRedeem: (String, String) -> Unit,
    private val onRedeemed: () -> Unit,
    changed: Int
) {
    @Composable
    operator fun invoke() {
        // The arguments are passed by position, so they must stay in RedeemScreen's parameter
        // order.
        RedeemScreen(
                snapshot,
                incomingLink,
                onLinkHandled,
                scanned,
                onScannedConsumed,
                onScan,
                onRedeem,
                onRedeemed,
        )
    }
}
