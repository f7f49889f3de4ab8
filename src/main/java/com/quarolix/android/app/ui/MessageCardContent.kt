package com.quarolix.android.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The colour is held as a packed ULong and unpacked into a Color only when MessageCard is drawn.
 */
public class MessageCardContent(private val title: @Composable () -> Unit, private val text: String, private val color: ULong, private val subtitle: String, private val action: @Composable () -> Unit) : @Composable () -> Unit {
  @Composable
  public override operator fun invoke() {
    com.quarolix.android.app.ui.MessageCard(title, text, Color(color), subtitle, action)
  }
}
