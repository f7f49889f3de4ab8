/*
 * Draws the action buttons for a card. For kind 0 it draws a full-width try-again button above a
 * disconnect button in the theme's dim text colour. For any other kind it draws the whole
 * could-not-start card, wired to the same two callbacks.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.GhostButton
import com.quarolix.android.app.ui.kit.QuietButton
import com.quarolix.android.app.ui.theme.LocalKoraColors

public class ButtonsContent(private val kind: Int, private val onTryAgain: () -> Unit, private val onDisconnect: () -> Unit) : @Composable () -> Unit {
  @Composable
  public override operator fun invoke() {
    when(kind) {
      0 -> {
          GhostButton(stringResource(R.string.action_try_again), onTryAgain, Modifier.fillMaxWidth())
          QuietButton(stringResource(R.string.action_disconnect), onDisconnect, color = LocalKoraColors.current.textDim)
      }
      else -> CouldNotStartCard(onTryAgain, onDisconnect)
    }
  }
}
