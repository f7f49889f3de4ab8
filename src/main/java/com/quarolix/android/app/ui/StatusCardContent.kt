/*
 * Draws the connect card for kind 0 and the can't-reach card for any other kind, passing the
 * snapshot and three callbacks by position, so each callback's role depends on which card receives
 * it.
 */
package com.quarolix.android.app.ui

import androidx.compose.runtime.Composable

import com.quarolix.android.tunnel.ipc.Snapshot

public class StatusCardContent(private val kind: Int, private val snapshot: Snapshot, private val onFirst: () -> Unit, private val onSecond: () -> Unit, private val onThird: () -> Unit) : @Composable () -> Unit {
  @Composable
  public override operator fun invoke() {
    when(kind) {
      0 -> ConnectCard(snapshot, onFirst, onSecond, onThird)
      else -> CantReachCard(snapshot, onFirst, onSecond, onThird)
    }
  }
}
