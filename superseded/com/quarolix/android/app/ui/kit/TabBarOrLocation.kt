/*
 * Shares one function object between two composables. The private constructor takes a kind and
 * three untyped slots, and the two public constructors fill them so invoke can cast them back.
 * Kind 0 replays KoraTabBar. Kind 1 draws a location's trailing element, which is a Spark, an
 * unavailable message or a speed chip, each in its own replace group so switching between them
 * replaces the composed content.
 */
package com.quarolix.android.app.ui.kit

import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.TextKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.text.TextStyle
import com.quarolix.android.R
import com.quarolix.android.app.ui.theme.KoraColors
import com.quarolix.android.app.ui.theme.KoraThemeKt
import com.quarolix.android.app.ui.theme.KoraType
import com.quarolix.android.tunnel.ipc.UiLocation
import org.amnezia.awg.config.`Interface$$ExternalSyntheticOutline0`

/**
 * Composable body shared by two call sites: kind 0 recomposes the tab bar, kind 1 draws the
 * trailing part of the location line (a Spark while probing, an unavailable note, or the speed chip).
 */
class TabBarOrLocation private constructor(
    private val kind: Int,
    private val subject: Any?,
    private val condition: Boolean,
    private val extra: Any?,
) : (ComposerImpl, Int) -> Unit {

    /**
     * The trailing Int is discarded. The tab goes in subject, enabled in condition and the
     * callback in extra.
     */
    constructor(tab: Tab, enabled: Boolean, onSelect: (Tab) -> Unit, unused: Int) : this(0, tab, enabled, onSelect)

    /**
     * The slot order differs from the parameter order: colors goes in subject, probing in
     * condition and location in extra.
     */
    constructor(probing: Boolean, colors: KoraColors, location: UiLocation) : this(1, colors, probing, location)

    override fun invoke(composer: ComposerImpl, changed: Int) {
        when (kind) {
            0 -> {
                val tab = subject as Tab
                // Erasure means this cast only checks for a one-argument function, so a wrong
                // parameter type fails only when onSelect is called.
                @Suppress("UNCHECKED_CAST")
                val onSelect = extra as (Tab) -> Unit
                KitKt.KoraTabBar(tab, condition, onSelect, composer, AnchoredGroupPath.updateChangedFlags(1))
            }
            else -> {
                val colors = subject as KoraColors
                val location = extra as UiLocation
                if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                    // Probing takes priority over availability: an unavailable location still
                    // shows the Spark while probing is true.
                    if (condition) {
                        composer.startReplaceGroup(240626058)
                        KitKt.Spark_vJenqF0(colors.accent, 18, null, composer, 48, 4)
                        composer.end(false)
                    } else if (!location.available) {
                        composer.startReplaceGroup(-1130452144)
                        val text = ActivityResultContracts.PickVisualMedia.stringResource(R.string.locations_unavailable, composer)
                        val small: TextStyle = (composer.consume(KoraThemeKt.LocalKoraType) as KoraType).small
                        TextKt.Text__4IGK_g(text, null, colors.muted, 0L, 0L, null, 0L, 0, false, 0, 0, small, composer, 0, 65530)
                        composer.end(false)
                    } else {
                        // The speed string picks both a group key and a label. For example, "slow"
                        // uses key 240641815 with speed_slow, and any unmatched value, including a
                        // different letter case, gets speed_unknown.
                        composer.startReplaceGroup(240633171)
                        // Each speed label is read inside its own replace group.
                        val (groupKey, labelRes) =
                            when (location.speed) {
                                "fast" -> 240636439 to R.string.speed_fast
                                "ok" -> 240639125 to R.string.speed_ok
                                "slow" -> 240641815 to R.string.speed_slow
                                else -> 240644506 to R.string.speed_unknown
                            }
                        KitKt.SpeedChip(
                            `Interface$$ExternalSyntheticOutline0`.m(composer, groupKey, labelRes, composer, false),
                            composer,
                            0,
                        )
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
