/*
 * Shows the app's open-source notices as two Compose screens that share the theme's colours,
 * spacing and type. LicencesScreen draws a fixed header over a scrolling column with help text and
 * one row per entry of NOTICES, and a tap passes that row's Notice to onOpen. The caller decides
 * what opening does. LicenceTextScreen shows a licence's text in a bordered, scrolling panel.
 * Unless a caller passes text, that text comes from the licence's asset files, read once for each
 * licence.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.BackHeader
import com.quarolix.android.app.ui.kit.ListContainer
import com.quarolix.android.app.ui.kit.ListRow
import com.quarolix.android.app.ui.theme.KoraRadius
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.app.ui.theme.LocalKoraColors
import com.quarolix.android.app.ui.theme.LocalKoraType

/**
 * The open-source works shipped in the app, each with its copyright
 * holders and the [Licence] it comes under.
 */
val NOTICES = listOf(
    Notice(
        name = "AmneziaWG for Android, tunnel library",
        holders = "WireGuard LLC, Jason A. Donenfeld, Southern Storm Software; changed by Amnezia and by Kora VPN",
        licence = Licence.APACHE_2,
    ),
    Notice(
        name = "AmneziaWG (Go)",
        holders = "WireGuard LLC",
        licence = Licence.MIT_AMNEZIAWG_GO,
    ),
    Notice(
        name = "Go, and golang.org/x/crypto, net and sys",
        holders = "The Go Authors",
        licence = Licence.BSD_3_GO,
    ),
    Notice(
        name = "Android Jetpack: AndroidX, Compose, CameraX",
        holders = "The Android Open Source Project",
        licence = Licence.APACHE_2,
    ),
    Notice(
        name = "Kotlin, kotlinx.coroutines, kotlinx.serialization, atomicfu",
        holders = "JetBrains s.r.o. and Kotlin contributors",
        licence = Licence.APACHE_2,
    ),
    Notice(
        name = "ZXing",
        holders = "ZXing authors",
        licence = Licence.APACHE_2,
    ),
    Notice(
        name = "Guava ListenableFuture, AutoValue annotations",
        holders = "Google LLC",
        licence = Licence.APACHE_2,
    ),
    Notice(
        name = "JSpecify annotations",
        holders = "The JSpecify Authors",
        licence = Licence.APACHE_2,
    ),
    Notice(
        name = "Space Grotesk",
        holders = "The Space Grotesk Project Authors",
        licence = Licence.OFL_1_1,
    ),
)

/**
 * The list of open-source notices; tapping a row hands its [Notice]
 * to [onOpen], which leads to [LicenceTextScreen].
 */
@Composable
fun LicencesScreen(
    onOpen: (Notice) -> Unit,
    onBack: () -> Unit,
) {
    val c = LocalKoraColors.current
    // The header sits outside the scrolling column, so it stays in place while the rows scroll
    // beneath it.
    Column(Modifier.fillMaxSize().background(c.bg)) {
        BackHeader(title = stringResource(R.string.licences_title), onBack = onBack)
        // fillMaxSize comes before verticalScroll, so the viewport fills the space left under the
        // header. The padding comes after it, so the insets scroll with the content instead of
        // clipping it.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = KoraSpace.s4, end = KoraSpace.s4, bottom = KoraSpace.s6, top = KoraSpace.s2),
            verticalArrangement = Arrangement.spacedBy(KoraSpace.s4),
        ) {
            // The extra horizontal inset of s2 sets the help text in from the list container's
            // edges.
            Text(
                stringResource(R.string.licences_help),
                color = c.textDim,
                style = LocalKoraType.current.body,
                modifier = Modifier.padding(horizontal = KoraSpace.s2),
            )
            ListContainer(Modifier.fillMaxWidth()) {
                // Rows follow NOTICES order. The subtitle joins holders and the licence title with
                // a middle dot, for example "The Go Authors · " followed by Licence.BSD_3_GO's
                // title. Each onClick captures its own notice.
                NOTICES.forEach { notice ->
                    ListRow(
                        title = notice.name,
                        subtitle = "${notice.holders} · ${notice.licence.title}",
                        selectable = false,
                        onClick = { onOpen(notice) },
                        trailing = { Chevron() },
                    )
                }
            }
        }
    }
}

/**
 * The full text of a licence, set in the code face. By default the
 * text is the licence's asset files read and joined with blank lines.
 */
@Composable
fun LicenceTextScreen(
    licence: Licence,
    onBack: () -> Unit,
    text: String = LocalContext.current.assets.let { assets ->
        remember(licence) {
            // Keying remember on licence keeps the assets from being read again on recomposition,
            // and they are read again only when the licence changes. Files are joined in list
            // order with one blank line between them, so an empty files list gives an empty
            // string. use closes each reader, and AssetManager.open throws an IOException for a
            // missing path, which happens during composition.
            licence.files.joinToString("\n\n") { path ->
                assets.open(path).bufferedReader().use { it.readText() }
            }
        }
    },
) {
    val c = LocalKoraColors.current

    Column(Modifier.fillMaxSize().background(c.bg)) {
        BackHeader(title = licence.title, onBack = onBack)
        // Padding comes first, so the panel is inset from the screen. Clip, background and border
        // then share the same rounded shape, which keeps the fill and the outline corners aligned.
        Box(
            Modifier
                .fillMaxSize()
                .padding(start = KoraSpace.s4, end = KoraSpace.s4, bottom = KoraSpace.s6)
                .clip(RoundedCornerShape(KoraRadius.sm))
                .background(c.bgSoft)
                .border(1.dp, c.border, RoundedCornerShape(KoraRadius.sm)),
        ) {
            // The code style is kept, but its font size is swapped for the small style's size.
            // Scrolling happens inside the panel, so the border and header stay fixed. The padding
            // after verticalScroll moves with the text.
            Text(
                text = text,
                color = c.textDim,
                style = LocalKoraType.current.code.copy(
                    fontSize = LocalKoraType.current.small.fontSize,
                ),
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(KoraSpace.s4),
            )
        }
    }
}
