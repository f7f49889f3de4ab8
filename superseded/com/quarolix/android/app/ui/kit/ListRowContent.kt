/*
 * Replays a KitKt.ListRow call. It stores the row's title, optional subtitle, three state flags,
 * click handler and optional trailing slot, and invoking it with a composer passes them back in
 * the same order.
 */
package com.quarolix.android.app.ui.kit

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.Modifier

/** Recomposes a list row with its captured arguments. */
class HomeTopRow(
    private val title: String,
    private val modifier: Modifier,
    private val subtitle: String?,
    private val enabled: Boolean,
    private val selected: Boolean,
    private val divider: Boolean,
    private val onClick: () -> Unit,
    private val trailing: ((ComposerImpl, Int) -> Unit)?,
    private val changedFlags: Int,
    private val defaultFlags: Int,
) : (ComposerImpl, Int) -> Unit {
    override fun invoke(composer: ComposerImpl, changed: Int) {
        // subtitle and trailing may both be null and are forwarded without checks. Only the stored
        // flags, with bit 1 set, reach updateChangedFlags.
        KitKt.ListRow(
            title,
            modifier,
            subtitle,
            enabled,
            selected,
            divider,
            onClick,
            trailing,
            composer,
            AnchoredGroupPath.updateChangedFlags(changedFlags or 1),
            defaultFlags,
        )
    }
}
