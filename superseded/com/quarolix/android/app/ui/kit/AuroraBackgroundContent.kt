/*
 * Holds the arguments of one AuroraBackground call so that invoking it with a composer runs
 * KitKt.AuroraBackground again with the stored modifier, alpha, content and flags.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.ui.Modifier

/** Recomposes the aurora background with its captured arguments. */
class AuroraBackgroundContent(
    private val modifier: Modifier,
    private val alpha: Float,
    private val content: ComposableLambdaImpl,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (ComposerImpl, Int) -> Unit {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // The changed argument of invoke plays no part. Only the stored changedFlags, with bit 1
        // set, go through updateChangedFlags, and defaultFlags is forwarded as is.
        KitKt.AuroraBackground(
            modifier,
            alpha,
            content,
            composer,
            AnchoredGroupPath.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
