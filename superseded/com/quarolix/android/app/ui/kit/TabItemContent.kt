/*
 * Replays one KitKt.TabItem call with a composer. It passes back the item's own tab, the currently
 * selected tab, its icon, label, select callback and enabled flag.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.graphics.vector.ImageVector

/** Recomposes a single tab item with its captured arguments. */
class TabItemContent(
    private val tab: Tab,
    private val selectedTab: Tab,
    private val icon: ImageVector,
    private val label: String,
    private val onSelect: (Tab) -> Unit,
    private val enabled: Boolean,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (ComposerImpl, Int) -> Unit {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // The item's tab and the selected tab are forwarded as separate arguments. Only the stored
        // flags, with bit 1 set, go through updateChangedFlags.
        KitKt.TabItem(
            tab,
            selectedTab,
            icon,
            label,
            onSelect,
            enabled,
            composer,
            AnchoredGroupPath.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
