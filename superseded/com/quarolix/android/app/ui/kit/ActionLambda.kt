/*
 * Replays a QuietButton or IconAction call from captured arguments, so one class serves both
 * composables. The private constructor pairs a dispatch code with an untyped target, and each
 * public constructor fixes that pairing, which keeps the cast in invoke consistent with the branch
 * it takes.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

// QuietButton / IconAction 的重組委派，以 `$dispatch` 區分：
// 0 時 `target` 為 QuietButton 的 Modifier，其餘為 IconAction 的 ImageVector。
internal class ActionLambda private constructor(
    private val `$dispatch`: Int,
    private val target: Any,
    private val label: String,
    private val onClick: () -> Unit,
    private val color: Long,
    private val `$changed`: Int,
    private val `$default`: Int,
) : Function2<ComposerImpl?, Int, Unit> {
    /**
     * Icon form stores dispatch 1, so invoke casts target back to ImageVector and calls
     * IconAction.
     */
    constructor(
        icon: ImageVector,
        label: String,
        onClick: () -> Unit,
        color: Long,
        `$changed`: Int,
        `$default`: Int,
    ) : this(1, icon, label, onClick, color, `$changed`, `$default`)

    constructor(
        label: String,
        onClick: () -> Unit,
        modifier: Modifier,
        color: Long,
        `$changed`: Int,
        `$default`: Int,
    ) : this(0, modifier, label, onClick, color, `$changed`, `$default`)

    /**
     * The incoming int p2 is ignored. Bit 0 is ORed into the stored flags before
     * updateChangedFlags, so 0b100 becomes 0b101, and the default mask passes through unchanged.
     */
    override operator fun invoke(p1: ComposerImpl?, p2: Int) {
        when (`$dispatch`) {
            0 -> QuietButton(
                label,
                onClick,
                target as Modifier,
                color,
                p1,
                AnchoredGroupPath.updateChangedFlags(`$changed` or 0b1),
                `$default`,
            )
            else -> IconAction(
                target as ImageVector,
                label,
                onClick,
                color,
                p1,
                AnchoredGroupPath.updateChangedFlags(`$changed` or 0b1),
                `$default`,
            )
        }
    }
}
