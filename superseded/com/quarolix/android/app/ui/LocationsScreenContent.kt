/*
 * Renders the locations screen from a Snapshot. The body variant builds a vertically scrolling
 * column node that fills the whole size and holds a screen title and a padded list container. For
 * the container's content it passes a new instance of this class with variant 0 and the same
 * snapshot, onSelect and colors. The rows variant emits an automatic row first, then one row per
 * snapshot.locations entry in list order. Selection comes from snapshot.chosenLocationId, and
 * click handlers wrapping onSelect are kept in the composer's remembered slots and rebuilt only
 * when their inputs change.
 */
package com.quarolix.android.app.ui

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnMeasurePolicy
import androidx.compose.foundation.layout.FillElement
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.PersistentCompositionLocalMap
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda1`
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda5`
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.KitKt
import com.quarolix.android.app.ui.kit.ListRowTrailingLambda
import com.quarolix.android.app.ui.theme.KoraColors
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.tunnel.ipc.Snapshot
import com.quarolix.android.tunnel.ipc.UiLocation

// Variant 0 draws the rows of the locations list; any other variant draws the
// scrollable screen body (title plus the list container).
class LocationsScreenContent(
    @JvmField val snapshot: Snapshot,
    @JvmField val onSelect: Function1<*, *>,
    @JvmField val colors: KoraColors,
    @JvmField val variant: Int,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * In both branches p2 is the composer and p3 the changed flags; p1 is never read.
     */
    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        when (variant) {
            0 -> {
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                // When shouldExecute returns false, the else branch skips the whole group, so the
                // rows already emitted stay as they are.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    val snapshot = snapshot
                    val autoSelected: Boolean = snapshot.chosenLocationId == null
                    val autoTitle = PickVisualMedia.stringResource(R.string.locations_auto, composer)
                    val autoHelp = PickVisualMedia.stringResource(R.string.locations_auto_help, composer)
                    val onSelect = onSelect
                    val onSelectChanged = composer.changed(onSelect)
                    var onAutoClick = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    // rememberedValue returns Empty on the first composition. The handler is
                    // therefore built on the first pass and again whenever the composer reports
                    // onSelect as changed; otherwise the stored handler object is reused.
                    if (onSelectChanged || onAutoClick === empty) {
                        onAutoClick = `Recomposer$$ExternalSyntheticLambda1`(27, onSelect)
                        composer.updateRememberedValue(onAutoClick)
                    }
                    // The automatic row passes false where location rows pass location.available.
                    // It uses a LocationsScreenSlot as its trailing content instead of
                    // ListRowTrailingLambda.
                    KitKt.ListRow(
                        autoTitle, null, autoHelp, autoSelected, false, false, onAutoClick as Function0<*>,
                        Expect_jvmKt.rememberComposableLambda(
                            2021044200,
                            LocationsScreenSlot(autoSelected, colors), composer,
                        ),
                        composer, 12582912, 50,
                    )
                    // The loop has no key, so remembered handlers are matched by position. If the
                    // list is reordered, changedInstance(location) reports a change and forces
                    // those handlers to be rebuilt.
                    for (location in snapshot.locations as List<UiLocation>) {
                        val chosenLocationId = snapshot.chosenLocationId
                        val id = location.id
                        // Example: with chosenLocationId "a" and ids "a" and "b", only the first
                        // row is selected. If two locations share id "a", both are marked
                        // selected.
                        val selected: Boolean = chosenLocationId != null && chosenLocationId == id
                        val label = location.label
                        var subtitle = location.countryName
                        // A countryName that is empty or only whitespace falls back to
                        // location.country, and that value is not checked for blankness.
                        if (subtitle.isBlank()) {
                            subtitle = location.country
                        }
                        val available = location.available
                        // The non-short-circuit `or` makes both changed calls run on every pass.
                        // This keeps the composer's slot reads in the same order each time.
                        val invalid = composer.changed(onSelect) or composer.changedInstance(location)
                        var onLocationClick = composer.rememberedValue()
                        if (invalid || onLocationClick === empty) {
                            onLocationClick = `Recomposer$$ExternalSyntheticLambda5`(18, onSelect, location)
                            composer.updateRememberedValue(onLocationClick)
                        }
                        KitKt.ListRow(
                            label, null, subtitle, selected, available, false, onLocationClick as Function0<*>,
                            Expect_jvmKt.rememberComposableLambda(
                                -853379948,
                                ListRowTrailingLambda(selected, colors, location), composer,
                            ),
                            composer, 12582912, 34,
                        )
                    }
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    // The scroll state is remembered by the composer, so the scroll position
                    // survives recomposition.
                    val scrollModifier: Modifier = ImageKt.`verticalScroll$default`(
                        SizeKt.FillWholeMaxSize,
                        ImageKt.rememberScrollState(composer),
                    )
                    // Children are stacked from the top and aligned to the start edge.
                    val measurePolicy: ColumnMeasurePolicy = ColumnKt.columnMeasurePolicy(
                        Arrangement.Top,
                        Alignment.Companion.Start, composer, 0,
                    )
                    val compositeKeyHash = composer.compositeKeyHashCode.hashCode()
                    val localMap: PersistentCompositionLocalMap = composer.currentCompositionLocalScope()
                    val modifier: Modifier = AbsoluteAlignment.materializeModifier(composer, scrollModifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    // inserting is true on the first composition, when a new layout node is
                    // created; later passes reuse the existing node.
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, measurePolicy, ComposeUiNode.Companion.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    // The key hash is written only for a new node or when it differs from the
                    // remembered one, so an unchanged node is not updated again.
                    if (composer.inserting || composer.rememberedValue() != compositeKeyHash) {
                        `Scale$$ExternalSyntheticOutline0`.m(compositeKeyHash, composer, compositeKeyHash, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, modifier, ComposeUiNode.Companion.SetModifier)
                    KitKt.ScreenTitle(
                        PickVisualMedia.stringResource(R.string.locations_title, composer),
                        PickVisualMedia.stringResource(R.string.locations_help, composer),
                        composer, 0, 0,
                    )
                    val fillWidth: FillElement = SizeKt.FillWholeMaxWidth
                    val s4 = KoraSpace.s4
                    // The title and the container are emitted in this order inside the column, so
                    // with Arrangement.Top the title sits above the list.
                    KitKt.ListContainer(
                        SizeKt.`padding_qDBjuR0$default`(fillWidth, s4, 0.0f, s4, s4, 2),
                        Expect_jvmKt.rememberComposableLambda(
                            1942389810,
                            LocationsScreenContent(snapshot, onSelect, colors, 0), composer,
                        ),
                        composer, 54,
                    )
                    // This closes the node group opened by startReusableNode. Removing it would
                    // leave the composer's groups unbalanced.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
