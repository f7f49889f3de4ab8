/*
 * Holds a snapshot and six callbacks, and each time it is invoked as a composable it draws
 * MainScreen with them, passed through in the order they were given.
 */
package com.quarolix.android.app.ui

import androidx.compose.runtime.Composable

import com.quarolix.android.tunnel.ipc.Snapshot

public class MainScreenContent(private val kind: Int, private val snapshot: Snapshot, private val onConnect: () -> Unit, private val onConnectStealth: () -> Unit, private val onDisconnect: () -> Unit, private val onLocations: () -> Unit, private val onAbout: () -> Unit, private val onBuyAgain: () -> Unit) : @Composable () -> Unit {
  @Composable
  public override operator fun invoke() {
    com.quarolix.android.app.ui.MainScreen(snapshot, onConnect, onConnectStealth, onDisconnect, onLocations, onAbout, onBuyAgain)
  }
}
