package com.quarolix.android.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.AuroraBackground
import com.quarolix.android.app.ui.kit.KoraTextField
import com.quarolix.android.app.ui.kit.PrimaryButton
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.app.ui.theme.LocalKoraColors
import com.quarolix.android.app.ui.theme.LocalKoraType
import com.quarolix.android.tunnel.ipc.Snapshot

/**
 * The redeem screen: a handed-over pass link fills the field, a scanned code fills it and is
 * submitted, and a redeem that ends with a pass moves on with [onRedeemed].
 */
@Composable
fun RedeemScreen(
    snapshot: Snapshot,
    incomingLink: String?,
    onLinkHandled: () -> Unit,
    scanned: String?,
    onScannedConsumed: () -> Unit,
    onScan: () -> Unit,
    onRedeem: (String, String) -> Unit,
    onRedeemed: () -> Unit,
) {
    val colors = LocalKoraColors.current
    // Saveable, so a typed link and device name survive rotation and process recreation.
    val link = rememberSaveable { mutableStateOf("") }
    val name = rememberSaveable { mutableStateOf("") }
    // A pass link handed over by the app is only filled in; the user taps Redeem.
    LaunchedEffect(incomingLink) {
        if (incomingLink != null) {
            link.value = incomingLink
            // Reported once copied, so the caller can clear incomingLink; the effect then reruns
            // with null and changes nothing.
            onLinkHandled()
        }
    }
    LaunchedEffect(scanned) {
        // Keyed on scanned, so the same code delivered twice in a row does not rerun the effect;
        // only a different value does.
        handleScannedCode(scanned, onScannedConsumed, onRedeem, link, name)
    }
    // Without a pass any pass that arrives moves on; over an existing pass (a pass link opened
    // later) only a redeem started here does, once its work is done.
    val waiting = remember { mutableStateOf(snapshot.pass == null) }
    // Keyed on busy and on whether a pass exists, not on the pass itself, so changes inside an
    // existing pass do not rerun it.
    LaunchedEffect(snapshot.busy, snapshot.pass != null) {
        // Seeing a redeem in progress arms waiting even when a pass already existed, which is what
        // lets a later pass link move on.
        if (snapshot.busy == "redeeming") {
            waiting.value = true
        } else if (waiting.value && snapshot.busy == null && snapshot.pass != null) {
            // Runs only once busy is back to null, so a redeem followed by "provisioning" moves on
            // only after both finish.
            onRedeemed()
        }
    }
    AuroraBackground {
        // A new body is built on each recomposition with the current snapshot, then run with the
        // AuroraBackground content's receiver scope.
        RedeemScreenBody(colors, onScan, snapshot, link, name, onRedeem)(this)
    }
}

/** The redeem card's content: title and help, the link and device-name fields, then the action. */
@Composable
fun RedeemForm(
    snapshot: Snapshot,
    link: MutableState<String>,
    name: MutableState<String>,
    onRedeem: (String, String) -> Unit,
) {
    val colors = LocalKoraColors.current
    val type = LocalKoraType.current
    // Only the title and help share this 8dp gap; the gaps between fields come from the caller's
    // Column (KoraSpace.s5).
    Column(verticalArrangement = Arrangement.spacedBy(KoraSpace.s2)) {
        Text(stringResource(R.string.redeem_title), Modifier.semantics { heading() }, color = colors.text, style = type.title)
        Text(stringResource(R.string.redeem_help), color = colors.textDim, style = type.body)
    }
    // Any text is accepted; the Uri keyboard only shapes the soft keyboard, and the link is
    // trimmed only when Redeem is pressed.
    KoraTextField(
        link.value,
        { link.value = it },
        stringResource(R.string.redeem_link_label),
        Modifier.fillMaxWidth(),
        placeholder = stringResource(R.string.redeem_hint),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
    )
    // The device name is capped at 40 characters.
    KoraTextField(
        name.value,
        { name.value = it.take(40) },
        stringResource(R.string.redeem_device_name),
        Modifier.fillMaxWidth(),
        helper = stringResource(R.string.redeem_device_help),
    )
    // While the service works, a spinner and what it is doing stand in for the button.
    val busy = snapshot.busy
    if (busy != null) {
        Row(
            Modifier.fillMaxWidth().heightIn(min = 52.dp),
            horizontalArrangement = Arrangement.spacedBy(KoraSpace.s3, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            CircularProgressIndicator(Modifier.size(22.dp), color = colors.accent, strokeWidth = 3.dp)
            // Any busy value other than the two named, including an unknown one, shows the
            // refreshing text.
            val text = when (busy) {
                "redeeming" -> R.string.busy_redeeming
                "provisioning" -> R.string.busy_provisioning
                else -> R.string.busy_refreshing
            }
            Text(stringResource(text), color = colors.text, style = type.label)
        }
    } else {
        // Enabled only once the link holds more than whitespace; the device name may be blank.
        PrimaryButton(
            stringResource(R.string.redeem_action),
            { onRedeem(link.value.trim(), name.value.trim()) },
            Modifier.fillMaxWidth(),
            enabled = link.value.isNotBlank(),
        )
    }
}
