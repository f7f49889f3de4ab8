/*
 * Lays out the whole pass screen as one vertical scroll: a title, the pass card, a devices header
 * with used and allowed counts, the device list, a note about lost phones, and a forget action at
 * the bottom. It only arranges these pieces and threads state and callbacks through them. The pass
 * card gets the pass, now and buy-again, and the device list gets the snapshot, the shared removal
 * set, and the remove and retry handlers. Forgetting is handed to onForget, with no confirmation
 * step in this layout.
 */
package com.quarolix.android.app.ui

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.GlassCard
import com.quarolix.android.app.ui.kit.ListContainer
import com.quarolix.android.app.ui.kit.LocalMotion
import com.quarolix.android.app.ui.kit.QuietButton
import com.quarolix.android.app.ui.kit.ScreenTitle
import com.quarolix.android.app.ui.theme.KoraColors
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.app.ui.theme.LocalKoraType
import com.quarolix.android.tunnel.ipc.Snapshot
import com.quarolix.android.tunnel.ipc.UiPass

@Composable
fun BoxScope.PassLayout(
    colors: KoraColors,
    pass: UiPass,
    onBuyAgain: () -> Unit,
    now: Long,
    snapshot: Snapshot,
    state: MutableState<Set<Long>>,
    onRemove: (Long) -> Unit,
    onRetry: () -> Unit,
    onForget: () -> Unit,
) {
    // The whole screen scrolls as one column, so a long device list pushes the forget action
    // further down instead of scrolling on its own.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
        ScreenTitle(stringResource(R.string.pass_title))
        Column(
            Modifier.padding(start = KoraSpace.s4, end = KoraSpace.s4, bottom = KoraSpace.s5),
            verticalArrangement = Arrangement.spacedBy(KoraSpace.s4),
        ) {
            GlassCard(Modifier.fillMaxWidth(), spacing = KoraSpace.s4, horizontalAlignment = Alignment.Start) {
                PassCardContent(pass, onBuyAgain, now, colors)
            }

            Row(
                Modifier.fillMaxWidth().padding(start = KoraSpace.s2, top = KoraSpace.s2, end = KoraSpace.s2),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Weight 1 lets the heading take the leftover width and pushes the count to the
                // end. The heading semantics let screen readers jump to it.
                Text(stringResource(R.string.pass_devices_title), style = LocalKoraType.current.heading, color = colors.text,
                    modifier = Modifier.weight(1f).semantics { heading() })
                // The counts are read from the pass fields rather than counted from the snapshot's
                // device list.
                Text(
                    stringResource(R.string.pass_devices, pass.devicesUsed, pass.devicesAllowed),
                    style = LocalKoraType.current.small, color = colors.textDim,
                )
            }

            // Size changes animate over 200 ms only when LocalMotion is true. Otherwise the
            // container resizes at once as rows appear or disappear.
            ListContainer(Modifier.fillMaxWidth().then(if (LocalMotion.current) Modifier.animateContentSize(tween(200)) else Modifier)) {
                DevicesList(snapshot, state, onRemove, onRetry)
            }
            // The lost-phone note uses the same horizontal inset as the devices header above, so
            // the two stay aligned.
            Text(
                stringResource(R.string.pass_lost_phone),
                style = LocalKoraType.current.small, color = colors.muted,
                modifier = Modifier.padding(horizontal = KoraSpace.s2),
            )

            Column(
                Modifier.fillMaxWidth().padding(top = KoraSpace.s5),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The danger colour sets the forget action apart from the other controls.
                QuietButton(stringResource(R.string.pass_forget), onForget, color = colors.danger)
                Text(
                    stringResource(R.string.pass_forget_help),
                    style = LocalKoraType.current.small, color = colors.muted,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}
