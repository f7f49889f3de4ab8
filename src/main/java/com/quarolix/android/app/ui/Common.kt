package com.quarolix.android.app.ui

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.zxing.RGBLuminanceSource
import com.quarolix.android.R
import com.quarolix.android.app.qr.QrDecoder
import com.quarolix.android.app.ui.kit.AuroraBackground
import com.quarolix.android.app.ui.kit.BackHeader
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
import com.quarolix.android.app.ui.theme.KoraRadius
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.app.ui.theme.LocalKoraColors
import com.quarolix.android.app.ui.theme.LocalKoraType
import com.quarolix.android.tunnel.ipc.Snapshot
import com.quarolix.android.tunnel.ipc.UiLocation
import com.quarolix.android.tunnel.ipc.UiPass
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Seconds of the pass left at [now] (ms), counted down from its last sync; never below 0. */
fun secondsLeft(pass: UiPass, now: Long): Long =
    maxOf(0L, pass.secondsRemainingAtSync - (now - pass.syncedAtMs) / 1000)

/** The countdown text: "04:05:06", with the days in front once there is a day or more ("3d 04:05:06"). */
fun timeLeft(seconds: Long): String {
    // Whole days come off first, e.g. 273_906 s is 3 days (259_200 s) with 14_706 s over, shown as
    // "3d 04:05:06".
    val days = seconds / 86_400
    // Hours come from what is left after whole days, so they stay below 24. Minutes come from what
    // is left after whole hours: 14_706 s is 4 h, 5 min and 6 s.
    val clock = "%02d:%02d:%02d".format(seconds % 86_400 / 3_600, seconds % 3_600 / 60, seconds % 60)
    // Under a day only the clock shows, e.g. 3_599 becomes "00:59:59". 0 becomes "00:00:00".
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
    // safeDrawing also covers the on-screen keyboard, so the content is padded above it while it
    // is open.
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
        StateBadge(icon = KoraIcons.Ticket, color = LocalKoraColors.current.textDim, neutral = true)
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
                // Rows keep the snapshot's order. An unavailable location is still listed, but its
                // row is disabled.
                for (location in snapshot.locations) {
                    val selected = snapshot.chosenLocationId == location.id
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
    // Selection is checked first, so a chosen location that has become unavailable still shows the
    // spark.
    if (selected) {
        Spark(colors.accent, 18.dp)
    } else if (!location.available) {
        Text(stringResource(R.string.locations_unavailable), color = colors.muted, style = LocalKoraType.current.small)
    } else {
        // Any speed other than the three known strings shows as unknown.
        val speed = when (location.speed) {
            "fast" -> R.string.speed_fast
            "ok" -> R.string.speed_ok
            "slow" -> R.string.speed_slow
            else -> R.string.speed_unknown
        }
        SpeedChip(stringResource(speed))
    }
}

/**
 * Pass tab: the pass card counting down each second, the devices and the forget action. A tapped
 * remove marks its device as removing until the service is done and the list has reloaded.
 */
@Composable
fun PassScreen(
    snapshot: Snapshot,
    onRemoveDevice: (Long) -> Unit,
    onForget: () -> Unit,
    onBuyAgain: () -> Unit,
    onRetry: () -> Unit,
) {
    val colors = LocalKoraColors.current
    // The wall clock in ms, which the ticker keeps moving. The pass card's countdown is worked out
    // from it.
    val now = remember { mutableLongStateOf(System.currentTimeMillis()) }
    // The key is the remembered state object, which does not change, so the ticker starts once
    // while the screen is shown and is cancelled when it leaves.
    LaunchedEffect(now) { TickerCoroutine(0, now).run() }
    // Ids of devices whose remove was tapped. The set lives as long as the composition but is not
    // saved if the activity is recreated.
    val removing = remember { mutableStateOf(setOf<Long>()) }
    // A reloaded list, or the end of the service's work (a failed removal), clears the marks; the
    // snapshot that answers the tap itself changes neither key.
    LaunchedEffect(snapshot.devices, snapshot.busy) {
        if (snapshot.busy == null) removing.value = emptySet()
    }
    AuroraBackground {
        val pass = snapshot.pass
        // Without a pass only the background shows.
        if (pass != null) {
            PassLayout(colors, pass, onBuyAgain, now.longValue, snapshot, removing, onRemoveDevice, onRetry, onForget)
        }
    }
}

/** About: the network text, then diagnostics, the system VPN settings and the licences. */
@Composable
fun AboutScreen(onBack: () -> Unit, onDiagnostics: () -> Unit, onLicences: () -> Unit) {
    val c = LocalKoraColors.current
    Column(Modifier.fillMaxSize().background(c.bg)) {
        BackHeader(title = stringResource(R.string.about_title), onBack = onBack)
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = KoraSpace.s4, end = KoraSpace.s4, bottom = KoraSpace.s6, top = KoraSpace.s2),
            verticalArrangement = Arrangement.spacedBy(KoraSpace.s4),
        ) {
            GlassCard(Modifier.fillMaxWidth()) {
                Text(text = stringResource(R.string.about_network), color = c.text, style = LocalKoraType.current.body)
            }
            ListContainer(Modifier.fillMaxWidth()) {
                AboutRows(LocalContext.current, onDiagnostics, onLicences, c)
            }
        }
    }
}

/** The diagnostics log in the code face, one line per entry with its time, newest last. */
@Composable
fun DiagnosticsScreen(snapshot: Snapshot, onBack: () -> Unit) {
    val c = LocalKoraColors.current
    val lines = snapshot.diagnostics
    // Remembered so it is built once. It keeps the default locale and time zone in effect when it
    // was built.
    val clock = remember { SimpleDateFormat("HH:mm:ss", Locale.getDefault()) }
    // Opens at the end of the log, where the newest lines are.
    val list = rememberLazyListState(initialFirstVisibleItemIndex = maxOf(0, lines.lastIndex))
    Column(Modifier.fillMaxSize().background(c.bg)) {
        BackHeader(title = stringResource(R.string.about_diagnostics), onBack = onBack)
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = KoraSpace.s4, end = KoraSpace.s4, bottom = KoraSpace.s6)
                .clip(RoundedCornerShape(KoraRadius.sm))
                .background(c.bgSoft)
                .border(1.dp, c.border, RoundedCornerShape(KoraRadius.sm)),
            state = list,
            contentPadding = PaddingValues(KoraSpace.s4),
            verticalArrangement = Arrangement.spacedBy(KoraSpace.s1),
        ) {
            // Each entry becomes one line, e.g. "14:03:27  text", with two spaces between the time
            // and the text.
            items(lines) { line ->
                Text(
                    text = clock.format(Date(line.atMs)) + "  " + line.text,
                    color = c.textDim,
                    style = LocalKoraType.current.code.copy(fontSize = LocalKoraType.current.small.fontSize),
                )
            }
        }
    }
}

/**
 * Scan: there is no camera here, so the code is read from a picked picture. A code found goes to
 * [onResult]; a picture without one says so and the user may pick another.
 */
@Composable
fun ScanScreen(onResult: (String) -> Unit, onBack: () -> Unit) {
    val c = LocalKoraColors.current
    val context = LocalContext.current
    val notFound = remember { mutableStateOf(false) }
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        // A closed picker (null) leaves the screen as it was.
        if (uri != null) {
            val text = readQrCode(context, uri)
            // On a miss the note shows, and it stays until the next pick. A hit hands over the
            // text and leaves the note as it was.
            if (text != null) onResult(text) else notFound.value = true
        }
    }
    Column(Modifier.fillMaxSize().background(c.bg)) {
        BackHeader(title = stringResource(R.string.redeem_scan), onBack = onBack)
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(start = KoraSpace.s4, end = KoraSpace.s4, bottom = KoraSpace.s6, top = KoraSpace.s2),
            verticalArrangement = Arrangement.spacedBy(KoraSpace.s5),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                stringResource(R.string.scan_help),
                color = c.textDim,
                style = LocalKoraType.current.body,
                textAlign = TextAlign.Center,
            )
            Box(Modifier.size(240.dp), contentAlignment = Alignment.Center) {
                ScanFrame(Modifier.fillMaxSize())
                Icon(imageVector = KoraIcons.Picture, contentDescription = null, modifier = Modifier.size(48.dp), tint = c.muted)
            }
            if (notFound.value) {
                Text(
                    stringResource(R.string.scan_no_code),
                    color = c.warn,
                    style = LocalKoraType.current.body,
                    textAlign = TextAlign.Center,
                )
            }
            // Opening the picker clears the previous not-found note, so the note only ever
            // describes the latest picture.
            PrimaryButton(
                text = stringResource(R.string.scan_pick),
                onClick = {
                    notFound.value = false
                    pick.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly))
                },
                modifier = Modifier.fillMaxWidth(),
                icon = KoraIcons.Picture,
            )
        }
    }
}

/** The QR code's text in the picture at [uri]; null when it can't be read or holds no code. */
private fun readQrCode(context: Context, uri: Uri): String? {
    // A null stream from the resolver, a picture BitmapFactory can't decode, and an IOException
    // while opening all end as null here.
    val bitmap = try {
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
    } catch (_: IOException) {
        null
    } ?: return null
    // One ARGB int per pixel, so a 4000×3000 photo needs 12_000_000 ints, about 48 MB.
    val pixels = IntArray(bitmap.width * bitmap.height)
    // The stride is the width, so the rows are packed with no gap, as RGBLuminanceSource expects.
    bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
    return QrDecoder().read(RGBLuminanceSource(bitmap.width, bitmap.height, pixels), QrDecoder.PICTURE_HINTS)
}

/**
 * The viewfinder: four rounded corner brackets in brand mint. It is drawn from the width alone, so
 * give it a square.
 */
@Composable
fun ScanFrame(modifier: Modifier) {
    val colors = LocalKoraColors.current
    Canvas(modifier) {
        fun corner(color: Color, strokeWidth: Float, path: Path) = drawPath(path, color, style = Stroke(strokeWidth))
        // The stroke is centred on the path, so half of each 4 dp line lies beyond the canvas
        // edge.
        val stroke = 4.dp.toPx()
        val len = 46.dp.toPx()
        val radius = 12.dp.toPx()
        // Only the width is read. On a canvas that is not square, the lower brackets sit at the
        // width rather than the height.
        val s = size.width
        val c = colors.brandMint
        // Each bracket is an arm, a curve through the corner point, then the other arm.
        corner(c, stroke, Path().apply { moveTo(0f, len); lineTo(0f, radius); quadraticTo(0f, 0f, radius, 0f); lineTo(len, 0f) })
        // Top right, drawn the same way. Each arm spans 46 dp, e.g. 46 of the 240 dp on the scan
        // screen.
        corner(c, stroke, Path().apply { moveTo(s - len, 0f); lineTo(s - radius, 0f); quadraticTo(s, 0f, s, radius); lineTo(s, len) })
        // Bottom right, its control point at (s, s).
        corner(c, stroke, Path().apply { moveTo(s, s - len); lineTo(s, s - radius); quadraticTo(s, s, s - radius, s); lineTo(s - len, s) })
        // Bottom left, which closes the four brackets running clockwise.
        corner(c, stroke, Path().apply { moveTo(len, s); lineTo(radius, s); quadraticTo(0f, s, 0f, s - radius); lineTo(0f, s - len) })
    }
}
