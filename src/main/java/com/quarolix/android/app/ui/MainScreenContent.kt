package com.quarolix.android.app.ui

import androidx.compose.runtime.Composable

import com.quarolix.android.tunnel.ipc.Snapshot

/**
 * The kind is stored but never read; all six callbacks are passed to MainScreen in order.
 */
public class MainScreenContent(private val kind: Int, private val snapshot: Snapshot, private val onFirst: () -> Unit, private val onSecond: () -> Unit, private val onThird: () -> Unit, private val onFourth: () -> Unit, private val onFifth: () -> Unit, private val onSixth: () -> Unit) : @Composable () -> Unit {
  @Composable
  public override operator fun invoke() {
    com.quarolix.android.app.ui.MainScreen(snapshot, onFirst, onSecond, onThird, onFourth, onFifth, onSixth)
  }
}
