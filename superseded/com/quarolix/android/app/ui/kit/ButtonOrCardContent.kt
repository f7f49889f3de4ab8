/*
 * Pairs one click callback with an integer kind so a single function object can replay one of six
 * composables with a composer. Kind 0 is a top bar, 1 a full-width connect button, 2 to 4 status
 * cards, and any other value a try-again button. Only kind 1 and the fallback read changed and may
 * skip. The others delegate with fresh flags.
 */
package com.quarolix.android.app.ui.kit

import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import com.quarolix.android.R
import com.quarolix.android.app.ui.CommonKt

/** Composable body for a single click action: top bar, buttons or status cards, chosen by [kind]. */
class HomeScreenContent(
    private val onClick: () -> Unit,
    private val kind: Int,
) : (ComposerImpl, Int) -> Unit {

    /**
     * The middle Int is dropped; only onClick and kind are stored.
     */
    constructor(onClick: () -> Unit, unused: Int, kind: Int) : this(onClick, kind)

    override fun invoke(composer: ComposerImpl, changed: Int) {
        when (kind) {
            0 -> KitKt.KoraTopBar(onClick, composer, AnchoredGroupPath.updateChangedFlags(1))
            1 -> {
                // Whether the body runs depends on the low bits of changed. When the body does not
                // run, the composer skips to the end of the group instead.
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    val label = ActivityResultContracts.PickVisualMedia.stringResource(R.string.action_connect, composer)
                    // Makes the connect button fill the maximum width.
                    val fillWidth: FillElement = SizeKt.FillWholeMaxWidth
                    KitKt.GhostButton(label, onClick, fillWidth, false, null, composer, 384, 24)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            // Kinds 2 to 4 each hand onClick to a card from CommonKt, with flags built from 1
            // alone rather than from changed.
            2 -> CommonKt.OfflineCard(onClick, composer, AnchoredGroupPath.updateChangedFlags(1))
            3 -> CommonKt.EndedCard(onClick, composer, AnchoredGroupPath.updateChangedFlags(1))
            4 -> CommonKt.SignInCard(onClick, composer, AnchoredGroupPath.updateChangedFlags(1))
            else -> {
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    KitKt.QuietButton_ww6aTOc(
                        ActivityResultContracts.PickVisualMedia.stringResource(R.string.action_try_again, composer),
                        onClick,
                        null,
                        0L,
                        composer,
                        0,
                        12,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
