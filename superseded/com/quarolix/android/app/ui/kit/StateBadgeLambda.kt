/*
 * Replays a StateBadge call with the captured icon, color, ring flag and default mask, and
 * forwards the supplied composer.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.graphics.vector.ImageVector

// StateBadge 的重組委派。
internal class StateBadgeLambda(
    private val icon: ImageVector,
    private val color: Long,
    private val showRing: Boolean,
    private val `$changed`: Int,
    private val `$default`: Int,
) : Function2<ComposerImpl?, Int, Unit> {
    override operator fun invoke(p1: ComposerImpl?, p2: Int) {
        // p2 is ignored, and the stored flags get bit 0 set before updateChangedFlags.
        StateBadge(icon, color, showRing, p1, AnchoredGroupPath.updateChangedFlags(`$changed` or 0b1), `$default`)
    }
}
