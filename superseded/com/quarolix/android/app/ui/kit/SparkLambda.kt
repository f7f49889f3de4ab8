/*
 * Replays a Spark call from the captured color, size, modifier and default mask.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier

// Spark 的重組委派。
internal class SparkLambda(
    private val color: Long,
    private val size: Float,
    private val modifier: Modifier,
    `$changed`: Int,
    private val `$default`: Int,
) : Function2<ComposerImpl?, Int, Unit> {
    // 傳入的 $changed 不使用；重組旗標固定以 49 推算。
    override operator fun invoke(p1: ComposerImpl?, p2: Int) {
        // Unlike the sibling wrappers, no bit is merged in here, because the constant already has
        // bit 0 set.
        Spark(color, size, modifier, p1, AnchoredGroupPath.updateChangedFlags(0b000110001), `$default`)
    }
}
