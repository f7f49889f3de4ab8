/*
 * Draws the body of the pass card: a label, the remaining time beside a suffix, and a full-width
 * buy-again button. The remaining time is computed by secondsLeft from the pass and the caller's
 * now, then formatted by timeLeft. Because now is a parameter, the figure changes only when the
 * caller recomposes with a new value.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.Eyebrow
import com.quarolix.android.app.ui.kit.PrimaryButton
import com.quarolix.android.app.ui.theme.KoraColors
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.app.ui.theme.LocalKoraType
import com.quarolix.android.tunnel.ipc.UiPass

@Composable
internal fun ColumnScope.PassCardContent(
    pass: UiPass,
    onBuyAgain: () -> Unit,
    now: Long,
    colors: KoraColors,
) {
    // Falls back to the public id when the plan name is empty or only whitespace.
    Eyebrow(pass.plan.ifBlank { pass.publicId })
    Row(horizontalArrangement = Arrangement.spacedBy(KoraSpace.s2), verticalAlignment = Alignment.Bottom) {
        // The "tnum" feature gives every digit the same width, so the countdown does not jitter
        // sideways as its digits change.
        Text(
            timeLeft(secondsLeft(pass, now)),
            style = LocalKoraType.current.display.copy(fontFeatureSettings = "tnum"),
            color = colors.text,
        )
        Text(
            stringResource(R.string.pass_left),
            style = LocalKoraType.current.body,
            color = colors.textDim,
            modifier = Modifier.padding(bottom = KoraSpace.s1),
        )
    }
    // Spans the card's full width; the tap goes straight to onBuyAgain.
    PrimaryButton(
        text = stringResource(R.string.action_buy_again),
        onClick = onBuyAgain,
        modifier = Modifier.fillMaxWidth(),
    )
}
