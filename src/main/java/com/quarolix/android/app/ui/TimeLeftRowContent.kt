/*
 * Captures a pass, its remaining time and an offline flag, and draws TimeLeftRow with exactly
 * those values on each invocation.
 */
package com.quarolix.android.app.ui

import androidx.compose.runtime.Composable

import com.quarolix.android.tunnel.ipc.UiPass

public class TimeLeftRowContent(private val pass: UiPass, private val timeLeft: Long, private val offline: Boolean) : @Composable () -> Unit {
  @Composable
  public override operator fun invoke() {
    com.quarolix.android.app.ui.TimeLeftRow(pass, timeLeft, offline)
  }
}
