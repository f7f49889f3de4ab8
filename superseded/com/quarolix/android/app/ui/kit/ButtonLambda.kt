/*
 * Replays a PrimaryButton or GhostButton call from the captured label, click handler, modifier,
 * enabled flag and optional leading icon, choosing the target from the dispatch value.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector

// PrimaryButton / GhostButton 的重組委派。兩者參數相同，
// 以末尾的 `$dispatch` 區分：0 為 PrimaryButton，其餘為 GhostButton。
internal class ButtonLambda(
    private val label: String,
    private val onClick: () -> Unit,
    private val modifier: Modifier,
    private val enabled: Boolean,
    private val leading: ImageVector?,
    private val `$changed`: Int,
    private val `$default`: Int,
    private val `$dispatch`: Int,
) : Function2<ComposerImpl?, Int, Unit> {
    override operator fun invoke(p1: ComposerImpl?, p2: Int) {
        // Only 0 selects PrimaryButton, and any other value, including a negative one, goes to
        // GhostButton. p2 is unused, a null leading icon is forwarded as is, and the stored flags
        // get bit 0 set before updateChangedFlags.
        when (`$dispatch`) {
            0 -> PrimaryButton(
                label,
                onClick,
                modifier,
                enabled,
                leading,
                p1,
                AnchoredGroupPath.updateChangedFlags(`$changed` or 0b1),
                `$default`,
            )
            else -> GhostButton(
                label,
                onClick,
                modifier,
                enabled,
                leading,
                p1,
                AnchoredGroupPath.updateChangedFlags(`$changed` or 0b1),
                `$default`,
            )
        }
    }
}
