package com.quarolix.android.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.AuroraBackground
import com.quarolix.android.app.ui.kit.ConnectControl
import com.quarolix.android.app.ui.kit.ConnectLook
import com.quarolix.android.app.ui.kit.GhostButton
import com.quarolix.android.app.ui.kit.GlassCard
import com.quarolix.android.app.ui.kit.KoraIcons
import com.quarolix.android.app.ui.kit.Pill
import com.quarolix.android.app.ui.kit.QuietButton
import com.quarolix.android.app.ui.kit.StateBadge
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.app.ui.theme.LocalKoraColors
import com.quarolix.android.app.ui.theme.LocalKoraType
import com.quarolix.android.tunnel.ipc.Snapshot
import com.quarolix.android.tunnel.ipc.UiPass

/** The Connect tab: top bar, the card for the tunnel's state, then the pass's time left. */
@Composable
fun MainScreen(
    snapshot: Snapshot,
    onConnect: () -> Unit,
    onConnectStealth: () -> Unit,
    onDisconnect: () -> Unit,
    onLocations: () -> Unit,
    onAbout: () -> Unit,
    onBuyAgain: () -> Unit,
) {
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // Keyed on Unit, so the ticker starts once each time the screen enters the composition and
    // stops when it leaves.
    LaunchedEffect(Unit) { TickerCoroutine(0, now).run() }
    val pass = snapshot.pass
    AuroraBackground {
        if (pass != null) {
            // For example, a pass synced with 3_600 s left, read 90_000 ms later, has 3_510 s
            // left. The result never drops below 0.
            val left = secondsLeft(pass, now.longValue)
            // A pass has ended once its time is used up or the server says it expired.
            val ended = left == 0L || pass.status == "expired"
            AuroraBackgroundContent(
                onAbout, ended, onBuyAgain, snapshot.state.kind, onConnect, snapshot,
                onLocations, onConnectStealth, onDisconnect, pass, left,
            )
        }
    }
}

/** The connect control in its look for the state, with the state's lines and the location chip. */
@Composable
fun ConnectCard(snapshot: Snapshot, onConnect: () -> Unit, onDisconnect: () -> Unit, onLocations: () -> Unit) {
    val colors = LocalKoraColors.current
    val state = snapshot.state
    // Any kind not listed, including an empty one, falls to IDLE and so shows the connect action.
    val look = when (state.kind) {
        "connected" -> ConnectLook.CONNECTED
        "checking_online", "establishing", "connecting", "reconnecting" -> ConnectLook.CONNECTING
        else -> ConnectLook.IDLE
    }
    val title = stringResource(
        when (state.kind) {
            "connected" -> R.string.state_connected
            "checking_online" -> R.string.state_checking
            "establishing", "connecting" -> R.string.state_connecting
            "reconnecting" -> R.string.state_reconnecting
            else -> R.string.state_idle
        },
    )
    // Idle shows the fixed help text. Every other look shows the service's own label for the
    // state.
    val subtitle = if (look == ConnectLook.IDLE) stringResource(R.string.state_idle_help) else state.label
    // Before the first connect Android asks to allow the VPN; the footnote says so.
    val footnote = if (look == ConnectLook.IDLE && snapshot.vpnPermissionNeeded) stringResource(R.string.connect_consent_note) else null
    // A null choice, or an id no longer in the list, finds nothing and shows the automatic label
    // below.
    val location = snapshot.locations.firstOrNull { it.id == snapshot.chosenLocationId }
    GlassCard(Modifier.fillMaxWidth()) {
        StateLines(title, subtitle)
        Column(verticalArrangement = Arrangement.spacedBy(KoraSpace.s3), horizontalAlignment = Alignment.CenterHorizontally) {
            // The control connects while idle and disconnects in every other look.
            ConnectControl(
                look,
                stringResource(R.string.action_connect),
                stringResource(if (look == ConnectLook.IDLE) R.string.action_connect else R.string.action_disconnect),
                if (look == ConnectLook.IDLE) onConnect else onDisconnect,
            )
            if (footnote != null) {
                Text(footnote, color = colors.muted, textAlign = TextAlign.Center, style = LocalKoraType.current.small)
            }
        }
        LocationChip(location?.label ?: stringResource(R.string.locations_auto), onLocations)
    }
}

/** Nothing answers through the tunnel: another location, stealth, or disconnect. */
@Composable
fun CantReachCard(snapshot: Snapshot, onTryAnother: () -> Unit, onTryStealth: () -> Unit, onDisconnect: () -> Unit) {
    val colors = LocalKoraColors.current
    // chosen is compared to true, so a null value gets the automatic-choice advice.
    MessageCard(
        { StateBadge(KoraIcons.Alert, colors.warn) },
        stringResource(R.string.cant_reach_title),
        colors.text,
        // A chosen location gets its own advice; the automatic choice already tried the others.
        stringResource(if (snapshot.state.chosen == true) R.string.cant_reach_chosen_help else R.string.cant_reach_help),
    ) {
        GhostButton(stringResource(R.string.action_try_another), onTryAnother, Modifier.fillMaxWidth())
        QuietButton(stringResource(R.string.action_try_stealth), onTryStealth)
        QuietButton(stringResource(R.string.action_disconnect), onDisconnect, color = colors.textDim)
    }
}

/** The tunnel could not be set up on this device: try again, or disconnect. */
@Composable
fun CouldNotStartCard(onTryAgain: () -> Unit, onDisconnect: () -> Unit) {
    val colors = LocalKoraColors.current
    MessageCard(
        { StateBadge(KoraIcons.Alert, colors.danger) },
        stringResource(R.string.could_not_start_title),
        colors.text,
        stringResource(R.string.could_not_start_help),
    ) {
        // Called here rather than handed over: passed as a composable value, the class lacks the
        // bridge method the caller invokes.
        ButtonsContent(0, onTryAgain, onDisconnect)()
    }
}

/** A state card: badge, centred title and body, then the footer's actions. */
@Composable
fun MessageCard(badge: @Composable () -> Unit, title: String, titleColor: Color, body: String, footer: @Composable () -> Unit) {
    GlassCard(Modifier.fillMaxWidth()) {
        GlassCardContent(badge, title, titleColor, body, footer)
    }
}

/** A state's centred title and, under it, its dimmer subtitle; either may be missing. */
@Composable
fun StateLines(title: String?, subtitle: String?) {
    val colors = LocalKoraColors.current
    Column(verticalArrangement = Arrangement.spacedBy(KoraSpace.s2), horizontalAlignment = Alignment.CenterHorizontally) {
        if (title != null) {
            // Marked as a heading so screen readers can move between state titles.
            Text(title, Modifier.semantics { heading() }, color = colors.text, textAlign = TextAlign.Center, style = LocalKoraType.current.heading)
        }
        if (subtitle != null) {
            Text(subtitle, color = colors.textDim, textAlign = TextAlign.Center, style = LocalKoraType.current.body)
        }
    }
}

/** The chosen location as a pill that opens Locations. */
@Composable
fun LocationChip(label: String, onClick: () -> Unit) {
    val colors = LocalKoraColors.current
    // The 48 dp minimum height keeps the pill a full-size touch target even with one short line of
    // text.
    Row(
        Modifier
            .heightIn(min = 48.dp)
            .clip(Pill)
            .background(colors.glass2)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = KoraSpace.s4, vertical = KoraSpace.s2),
        horizontalArrangement = Arrangement.spacedBy(KoraSpace.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(KoraIcons.Pin, null, Modifier.size(18.dp), tint = colors.textDim)
        Text(label, color = colors.text, style = LocalKoraType.current.label)
        Chevron()
    }
}

/** The pass's time left under the card; offline, it is counted from the last sync. */
@Composable
fun TimeLeftRow(pass: UiPass, secondsLeft: Long, offline: Boolean) {
    // The string takes the pass name, then the countdown text, e.g. "3d 04:05:06".
    PassRow(stringResource(if (offline) R.string.time_left_offline else R.string.time_left, passName(pass), timeLeft(secondsLeft)))
}

/** The ended pass's line under the card. */
@Composable
fun PassEndedRow(pass: UiPass) {
    PassRow(stringResource(R.string.pass_ended, passName(pass)))
}

/**
 * One centred line with a ticket icon, shared by the time-left and ended rows.
 */
@Composable
private fun PassRow(text: String) {
    val colors = LocalKoraColors.current
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(KoraSpace.s2, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(KoraIcons.Ticket, null, Modifier.size(18.dp), tint = colors.muted)
        Text(text, color = colors.textDim, style = LocalKoraType.current.small)
    }
}

/** The pass's plan, or its public id when the plan is blank. */
private fun passName(pass: UiPass): String = pass.plan.ifBlank { pass.publicId }
