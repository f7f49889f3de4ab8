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
 * Holds the parts of a glass card: the body is drawn first, then the centred title and subtitle,
 * then the footer in its own full-width column.
 */
@Composable
internal fun ColumnScope.GlassCardContent(body: @Composable () -> Unit, title: String, titleColor: ULong, subtitle: String, footer: @Composable () -> Unit) {
    body()
    Column(verticalArrangement = Arrangement.spacedBy(KoraSpace.s2), horizontalAlignment = Alignment.CenterHorizontally) {
      // The title colour arrives as a packed ULong and is rebuilt with Color(titleColor).
      Text(text = title, modifier = Modifier.semantics { heading() }, color = Color(titleColor), textAlign = TextAlign.Center, style = LocalKoraType.current.heading)
      Text(text = subtitle, color = LocalKoraColors.current.textDim, textAlign = TextAlign.Center, style = LocalKoraType.current.body)
      }
      // The footer keeps a wider s3 gap and full width, so its buttons do not crowd each other the
      // way the s2 title and subtitle spacing would.
      Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(KoraSpace.s3), horizontalAlignment = Alignment.CenterHorizontally) {
        footer()
      }
    }
