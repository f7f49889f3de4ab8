/*
 * Supplies two composable bodies through one Function3 class, chosen by classId, both drawing with
 * the captured KoraColors. Branch 0 renders a snackbar for the incoming data, with panel2 as its
 * container color and text as its content color; branch 1 shows the network description string in
 * the theme's body style. Each branch runs only when the composer decides to execute and otherwise
 * skips to the end of its group, so unchanged input reuses the previous output.
 */
package com.quarolix.android.app.ui

import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.ComposerImpl
import com.quarolix.android.R
import com.quarolix.android.app.ui.theme.KoraColors
import com.quarolix.android.app.ui.theme.KoraType
import com.quarolix.android.app.ui.theme.LocalKoraType

/**
 * Id 0: snackbar in the app colors.
 * Id 1: the network text of the about card.
 */
internal class KoraAppLambda8(
    private val colors: KoraColors,
    private val classId: Int,
) : Function3<Any?, Any?, Any?, Any> {
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Any {
        when (classId) {
            0 -> {
                val data = p1 as SnackbarHostState.SnackbarDataImpl
                val composer = p2 as ComposerImpl
                var flags = p3 as Int
                // If the snackbar data's change state is unknown it is compared here, setting 4
                // when changed and 2 when the same; for example flags 16 with unchanged data
                // become 18, which lets the composer skip.
                if ((flags and 6) == 0) {
                    flags = flags or if (composer.changed(data)) 4 else 2
                }
                if (composer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
                    // flags and 0xe forward only the data's change bits to Snackbar.
                    SnackbarKt.Snackbar_sDKtq54(
                        data,
                        null,
                        null,
                        colors.panel2,
                        colors.text,
                        0L,
                        0L,
                        0L,
                        composer,
                        flags and 0xe,
                        462,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                // Only the cast is kept, since the column scope is not used; the skip test masks
                // 0x11 against 16 because no parameter bits are tracked.
                p1 as ColumnScopeInstance
                val composer = p2 as ComposerImpl
                val flags = p3 as Int
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    val text = ActivityResultContracts.PickVisualMedia.stringResource(R.string.about_network, composer)
                    val body = (composer.consume(LocalKoraType) as KoraType).body
                    // The network string is drawn in the captured text color with no alignment
                    // given.
                    TextKt.Text__4IGK_g(
                        text,
                        null,
                        colors.text,
                        0L,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        body,
                        composer,
                        0,
                        65530,
                    )
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }
}
