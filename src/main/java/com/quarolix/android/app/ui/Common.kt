package com.quarolix.android.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.AuroraBackground
import com.quarolix.android.app.ui.kit.GhostButton
import com.quarolix.android.app.ui.kit.GlassCard
import com.quarolix.android.app.ui.kit.KoraIcons
import com.quarolix.android.app.ui.kit.ListContainer
import com.quarolix.android.app.ui.kit.ListRow
import com.quarolix.android.app.ui.kit.PrimaryButton
import com.quarolix.android.app.ui.kit.QuietButton
import com.quarolix.android.app.ui.kit.ScreenTitle
import com.quarolix.android.app.ui.kit.Spark
import com.quarolix.android.app.ui.kit.SpeedChip
import com.quarolix.android.app.ui.kit.StateBadge
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.app.ui.theme.LocalKoraColors
import com.quarolix.android.app.ui.theme.LocalKoraType
import com.quarolix.android.tunnel.ipc.Snapshot
import com.quarolix.android.tunnel.ipc.UiLocation
import com.quarolix.android.tunnel.ipc.UiPass

/** Seconds of the pass left at [now] (ms), counted down from its last sync; never below 0. */
fun secondsLeft(pass: UiPass, now: Long): Long =
    maxOf(0L, pass.secondsRemainingAtSync - (now - pass.syncedAtMs) / 1000)

/** The countdown text: "04:05:06", with the days in front once there is a day or more ("3d 04:05:06"). */
fun timeLeft(seconds: Long): String {
    val days = seconds / 86_400
    val clock = "%02d:%02d:%02d".format(seconds % 86_400 / 3_600, seconds % 3_600 / 60, seconds % 60)
    return if (days > 0) "${days}d $clock" else clock
}

/** Trailing arrow of a row that opens another screen. */
@Composable
fun Chevron(tint: Color = LocalKoraColors.current.muted) {
    Icon(imageVector = KoraIcons.Chevron, contentDescription = null, modifier = Modifier.size(20.dp), tint = tint)
}

/** A small spinner, with an optional line of text after it. */
@Composable
fun Waiting(text: String? = null) {
    val colors = LocalKoraColors.current
    Row(horizontalArrangement = Arrangement.spacedBy(KoraSpace.s2), verticalAlignment = Alignment.CenterVertically) {
        CircularProgressIndicator(Modifier.size(20.dp), color = colors.accent, strokeWidth = 2.dp)
        if (text != null) {
            Text(text = text, color = colors.textDim, style = LocalKoraType.current.small)
        }
    }
}

/** Holds a route's screen clear of the system bars and cut-outs. */
@Composable
fun Insetted(content: @Composable () -> Unit) {
    Box(Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.safeDrawing)) {
        content()
    }
}

/** The device has no network: retry once it is back. */
@Composable
fun OfflineCard(onRetry: () -> Unit) {
    val colors = LocalKoraColors.current
    MessageCard(
        { StateBadge(KoraIcons.WifiOff, colors.warn) },
        stringResource(R.string.offline_title),
        colors.text,
        stringResource(R.string.offline_help),
    ) {
        QuietButton(stringResource(R.string.action_try_again), onRetry)
    }
}

/** The Wi-Fi wants a sign-in page first: connect once signed in. */
@Composable
fun SignInCard(onRetry: () -> Unit) {
    val colors = LocalKoraColors.current
    MessageCard(
        { StateBadge(KoraIcons.Wifi, colors.warn) },
        stringResource(R.string.sign_in_title),
        colors.text,
        stringResource(R.string.sign_in_help),
    ) {
        GhostButton(stringResource(R.string.action_connect), onRetry, Modifier.fillMaxWidth())
    }
}

/** The pass has ended: buy it again. */
@Composable
fun EndedCard(onBuyAgain: () -> Unit) {
    GlassCard(Modifier.fillMaxWidth()) {
        StateBadge(icon = KoraIcons.Ticket, color = LocalKoraColors.current.textDim, active = true)
        StateLines(stringResource(R.string.state_expired), stringResource(R.string.ended_help))
        PrimaryButton(stringResource(R.string.action_buy_again), onBuyAgain, Modifier.fillMaxWidth())
    }
}

/** The Locations tab: Automatic first, then each location in the snapshot's order. */
@Composable
fun LocationsScreen(snapshot: Snapshot, onSelect: (Int?) -> Unit) {
    val colors = LocalKoraColors.current
    AuroraBackground {
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            ScreenTitle(stringResource(R.string.locations_title), stringResource(R.string.locations_help))
            ListContainer(Modifier.fillMaxWidth().padding(start = KoraSpace.s4, end = KoraSpace.s4, bottom = KoraSpace.s4)) {
                // No chosen location means the automatic choice.
                val auto = snapshot.chosenLocationId == null
                ListRow(
                    stringResource(R.string.locations_auto),
                    subtitle = stringResource(R.string.locations_auto_help),
                    selected = auto,
                    onClick = { onSelect(null) },
                    trailing = { if (auto) Spark(colors.accent, 18.dp) },
                )
                for (location in snapshot.locations) {
                    val selected = snapshot.chosenLocationId != null && snapshot.chosenLocationId == location.id
                    ListRow(
                        location.label,
                        subtitle = location.countryName.ifBlank { location.country },
                        selected = selected,
                        enabled = location.available,
                        onClick = { onSelect(location.id) },
                        trailing = { LocationTrailing(selected, location) },
                    )
                }
            }
        }
    }
}

/** A location row's end: the spark when selected, else unavailable, else its speed. */
@Composable
private fun LocationTrailing(selected: Boolean, location: UiLocation) {
    val colors = LocalKoraColors.current
    if (selected) {
        Spark(colors.accent, 18.dp)
    } else if (!location.available) {
        Text(stringResource(R.string.locations_unavailable), color = colors.muted, style = LocalKoraType.current.small)
    } else {
        val speed = when (location.speed) {
            "fast" -> R.string.speed_fast
            "ok" -> R.string.speed_ok
            "slow" -> R.string.speed_slow
            else -> R.string.speed_unknown
        }
        SpeedChip(stringResource(speed))
    }
}
