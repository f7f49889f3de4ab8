package com.quarolix.android.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign

import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.app.ui.theme.LocalKoraColors
import com.quarolix.android.app.ui.theme.LocalKoraType

/**
 * Holds the parts of a glass card: the badge is drawn first, then the centred title and body,
 * then the footer in its own full-width column.
 */
@Composable
internal fun ColumnScope.GlassCardContent(badge: @Composable () -> Unit, title: String, titleColor: Color, body: String, footer: @Composable () -> Unit) {
    badge()
    Column(verticalArrangement = Arrangement.spacedBy(KoraSpace.s2), horizontalAlignment = Alignment.CenterHorizontally) {
      Text(text = title, modifier = Modifier.semantics { heading() }, color = titleColor, textAlign = TextAlign.Center, style = LocalKoraType.current.heading)
      Text(text = body, color = LocalKoraColors.current.textDim, textAlign = TextAlign.Center, style = LocalKoraType.current.body)
      }
      // The footer keeps a wider s3 gap and full width, so its buttons do not crowd each other the
      // way the s2 title and body spacing would.
      Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(KoraSpace.s3), horizontalAlignment = Alignment.CenterHorizontally) {
        footer()
      }
    }
