package com.quarolix.android.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Holds a message card's parts and draws MessageCard with them unchanged.
 */
public class MessageCardContent(private val badge: @Composable () -> Unit, private val title: String, private val titleColor: Color, private val body: String, private val footer: @Composable () -> Unit) : @Composable () -> Unit {
  @Composable
  public override operator fun invoke() {
    com.quarolix.android.app.ui.MessageCard(badge, title, titleColor, body, footer)
  }
}
