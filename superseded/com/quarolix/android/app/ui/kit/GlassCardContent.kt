/*
 * Captures the arguments of one GlassCard call, namely modifier, padding, spacing, horizontal
 * alignment and content lambda, together with its flag values. Invoking it with a composer runs
 * KitKt.GlassCard_TN_CM5M again with the same inputs.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier

/** Recomposes a glass card with its captured arguments. */
class GlassCardContent(
    private val modifier: Modifier,
    private val contentPadding: PaddingValuesImpl,
    private val spacing: Float,
    private val horizontalAlignment: BiasAlignment.Horizontal,
    private val content: ComposableLambdaImpl,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (ComposerImpl, Int) -> Unit {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // The changed argument of invoke is ignored. The stored changedFlags get bit 1 set before
        // updateChangedFlags, while defaultFlags passes through unchanged.
        KitKt.GlassCard_TN_CM5M(
            modifier,
            contentPadding,
            spacing,
            horizontalAlignment,
            content,
            composer,
            AnchoredGroupPath.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
