/*
 * Draws two composable layouts, chosen by classId: a text-field decoration box, and the redeem
 * card with its link and device-name fields plus a progress row or redeem button. Each constructor
 * fixes classId and fills the shared first/second/third/fourth fields, and invoke casts them back
 * to the types that branch expects. Invoke receives the caller's content or column scope, the
 * composer and the change flags. When the flags allow it, the branch skips to its group end;
 * otherwise it emits layout nodes by creating or reusing each node and then setting its measure
 * policy, locals, key hash and modifier in that order.
 */
package com.quarolix.android.app.ui.kit

import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Arrangement.SpacedAligned
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.RowKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.ClipKt
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.semantics.SemanticsModifierKt
import androidx.compose.ui.text.`SaversKt$$ExternalSyntheticLambda0`
import com.quarolix.android.R
import com.quarolix.android.app.ui.`KoraAppKt$$ExternalSyntheticLambda2`
import com.quarolix.android.app.ui.`RedeemScreenKt$$ExternalSyntheticLambda2`
import com.quarolix.android.app.ui.theme.KoraColors
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.app.ui.theme.KoraThemeKt
import com.quarolix.android.app.ui.theme.KoraType
import com.quarolix.android.tunnel.ipc.Snapshot
import kotlin.time.`InstantKt$$ExternalSyntheticLambda0`
import org.amnezia.awg.config.`Interface$$ExternalSyntheticOutline0`

class KitKtLambda22 : Function3<Any?, Any?, Any?, Unit> {
    /**
     * Chooses the branch in invoke: 0 is the decoration box, and any other value (1 from the
     * second constructor) is the redeem card; only the constructors set it.
     */
    val classId: Int
    /**
     * Holds the clip shape in branch 0 and the link text state in branch 1.
     */
    val first: Any?
    val colors: KoraColors
    /**
     * Read as the focused flag in branch 0 and as the device-name state in branch 1, so reading it
     * during composition makes the box recompose when that state changes.
     */
    val second: State<*>
    /**
     * Together with fourth, this holds the current text and the optional placeholder label in
     * branch 0, or the snapshot and the redeem callback in branch 1.
     */
    val third: Any?
    val fourth: Any?

    constructor(
        clip: RoundedCornerShape,
        colors: KoraColors,
        focused: MutableState<Boolean>,
        holder: String,
        label: String?,
    ) {
        classId = 0
        first = clip
        this.colors = colors
        second = focused
        third = holder
        fourth = label
    }

    constructor(
        link: MutableState<String>,
        deviceName: MutableState<String>,
        snapshot: Snapshot,
        onRedeem: Function2<*, *, *>,
        colors: KoraColors,
    ) {
        classId = 1
        first = link
        second = deviceName
        third = snapshot
        fourth = onRedeem
        this.colors = colors
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?, p3: Any?) {
        when (classId) {
            0 -> {
                // Text field decoration: bordered box, placeholder while the text is empty, then the inner field.
                val shape = first as RoundedCornerShape
                val holder = third as String
                val label = fourth as String?
                val inner = p1 as Function2<Any?, Any?, Any?>
                val composer = p2 as ComposerImpl
                var changed = p3 as Int
                // If the caller left the flag bits for the inner lambda unset, the composer
                // compares that instance with the last one and records 4 if it changed or 2 if it
                // is the same, so an unchanged inner lambda can let the body skip.
                if ((changed and 6) == 0) {
                    changed = changed or if (composer.changedInstance(inner)) 4 else 2
                }
                // The body runs only when shouldExecute accepts the flags; otherwise
                // skipToGroupEnd keeps the previous output for this group.
                if (composer.shouldExecute(changed and 1, (changed and 0x13) != 18)) {
                    // The modifier applies inside out: full width with at least 52 dp height,
                    // clipped to the shape so the soft background follows the corners, then the
                    // border, then s4/s3 inner padding; the border is 2 dp in accent (dark) or
                    // primary (light) when focused, otherwise 1 dp in borderStrong.
                    val modifier = SizeKt.padding_VpY3zN4(
                        ImageKt.border_xT4_qwU(
                            ImageKt.background_bw27NRU(
                                ClipKt.clip(SizeKt.heightIn_VpY3zN4(SizeKt.FillWholeMaxWidth, 52f, Float.NaN), shape),
                                colors.bgSoft,
                                Brush.RectangleShape,
                            ),
                            if (second.value as Boolean) 2f else 1f,
                            if (second.value as Boolean) {
                                if (colors.isDark) colors.accent else colors.primary
                            } else {
                                colors.borderStrong
                            },
                            shape,
                        ),
                        KoraSpace.s4,
                        KoraSpace.s3,
                    )
                    // Center-start alignment stacks the placeholder and the inner field at the
                    // left edge, both centered vertically.
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.CenterStart, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val map = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // The node is created on first insertion and reused on later recompositions;
                    // the setters that follow must run in this order for the node to be fully set
                    // up.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, map, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    // The key hash is written only on insertion or when the stored value differs,
                    // which avoids redundant updates.
                    if (composer.inserting || composer.rememberedValue() != hashCode) {
                        `Scale$$ExternalSyntheticOutline0`.m(hashCode, composer, hashCode, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    // The label shows only when the current text is empty and a label exists: text
                    // "" with label "Name" shows muted "Name", and text "a" shows nothing; both
                    // paths open a replace group so the end at the next step stays balanced.
                    if (holder.length == 0 && label != null) {
                        composer.startReplaceGroup(979085774)
                        val body = (composer.consume(KoraThemeKt.LocalKoraType) as KoraType).body
                        TextKt.Text__4IGK_g(label, null, colors.muted, 0L, 0L, null, 0L, 0, false, 0, 0, body, composer, 0,
                            65530)
                    } else {
                        composer.startReplaceGroup(957920648)
                    }
                    composer.end(false)
                    // The inner field is emitted after the placeholder so it is drawn above it,
                    // and it receives only its own flag bits.
                    inner.invoke(composer, changed and 0xe)
                    // Closes the box node opened above.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }
            else -> {
                // Redeem card: title and help, link and device-name fields, then progress row or redeem button.
                val link = first as MutableState<String>
                val deviceName = second as MutableState<String>
                val snapshot = third as Snapshot
                val onRedeem = fourth as Function2<*, *, *>
                p1 as ColumnScopeInstance
                val composer = p2 as ComposerImpl
                val changed = p3 as Int
                // This is the same skip test as the decoration box, but the mask is suited to this
                // body's two parameters.
                if (composer.shouldExecute(changed and 1, (changed and 0x11) != 16)) {
                    Arrangement.Start
                    // The column places its children s2 apart and aligns them to the start.
                    val policy = ColumnKt.columnMeasurePolicy(Arrangement.spacedBy_0680j_4(KoraSpace.s2),
                        Alignment.Companion.Start, composer, 6)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val map = composer.currentCompositionLocalScope()
                    val companion = Modifier.Companion
                    val modifier = AbsoluteAlignment.materializeModifier(composer, companion)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    val setMeasurePolicy = ComposeUiNode.Companion.SetMeasurePolicy
                    AnchoredGroupPath.set_impl(composer, policy, setMeasurePolicy)
                    val setResolvedCompositionLocals = ComposeUiNode.Companion.SetResolvedCompositionLocals
                    AnchoredGroupPath.set_impl(composer, map, setResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != hashCode) {
                        `Scale$$ExternalSyntheticOutline0`.m(hashCode, composer, hashCode, setCompositeKeyHash)
                    }
                    val setModifier = ComposeUiNode.Companion.SetModifier
                    AnchoredGroupPath.set_impl(composer, modifier, setModifier)
                    val title = PickVisualMedia.stringResource(R.string.redeem_title, composer)
                    val local = KoraThemeKt.LocalKoraType
                    val titleStyle = (composer.consume(local) as KoraType).title
                    val text = colors.text
                    // The semantics block is created once, when the slot still holds Empty, and is
                    // reused on every later recomposition.
                    var semanticsBlock = composer.rememberedValue()
                    val empty = Composer.Companion.Empty
                    if (semanticsBlock === empty) {
                        semanticsBlock = `InstantKt$$ExternalSyntheticLambda0`(15)
                        composer.updateRememberedValue(semanticsBlock)
                    }
                    TextKt.Text__4IGK_g(title, SemanticsModifierKt.`semantics$default`(companion, semanticsBlock as Function1<*, *>),
                        text, 0L, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 0, 65528)
                    val help = PickVisualMedia.stringResource(R.string.redeem_help, composer)
                    val body = (composer.consume(local) as KoraType).body
                    TextKt.Text__4IGK_g(help, null, colors.textDim, 0L, 0L, null, 0L, 0, false, 0, 0, body, composer, 0,
                        65530)
                    // This closes the column node after only the title and help, so the two fields
                    // and the action that follow are emitted into the enclosing column scope.
                    composer.end(true)
                    val linkValue = link.value
                    val linkLabel = PickVisualMedia.stringResource(R.string.redeem_link_label, composer)
                    val hint = PickVisualMedia.stringResource(R.string.redeem_hint, composer)
                    val options = KeyboardOptions(123)
                    val fillMaxWidth = SizeKt.FillWholeMaxWidth
                    // The change callback is rebuilt only on first composition or when a different
                    // link state object arrives, so KoraTextField receives a stable instance.
                    val linkChanged = composer.changed(link)
                    var onLinkChange = composer.rememberedValue()
                    if (linkChanged || onLinkChange === empty) {
                        onLinkChange = `RedeemScreenKt$$ExternalSyntheticLambda2`(link, 0)
                        composer.updateRememberedValue(onLinkChange)
                    }
                    // The link field shows the hint as its placeholder, has no supporting text and
                    // uses the options built above.
                    KitKt.KoraTextField(linkValue, onLinkChange as Function1<String, Unit>, linkLabel, fillMaxWidth, hint,
                        null, options, composer, 1575936, 32)
                    val deviceNameValue = deviceName.value
                    val deviceNameLabel = PickVisualMedia.stringResource(R.string.redeem_device_name, composer)
                    val deviceHelp = PickVisualMedia.stringResource(R.string.redeem_device_help, composer)
                    val deviceNameChanged = composer.changed(deviceName)
                    var onDeviceNameChange = composer.rememberedValue()
                    if (deviceNameChanged || onDeviceNameChange === empty) {
                        onDeviceNameChange = `RedeemScreenKt$$ExternalSyntheticLambda2`(deviceName, 6)
                        composer.updateRememberedValue(onDeviceNameChange)
                    }
                    // The device-name field has no placeholder, shows deviceHelp as supporting
                    // text and uses default keyboard options.
                    KitKt.KoraTextField(deviceNameValue, onDeviceNameChange as Function1<String, Unit>, deviceNameLabel,
                        fillMaxWidth, null, deviceHelp, null, composer, 3072, 80)
                    // A non-null busy value replaces the button with a progress row, and the two
                    // branches use different replace-group keys so that switching between them
                    // swaps the content.
                    val busy = snapshot.busy
                    if (busy != null) {
                        composer.startReplaceGroup(-1575829657)
                        // The row matches the 52 dp minimum height of the text fields and centers
                        // the 22 dp accent spinner (3 dp stroke) and the label vertically, with s3
                        // spacing between them.
                        val rowModifier = SizeKt.heightIn_VpY3zN4(fillMaxWidth, 52f, Float.NaN)
                        val vertical = Alignment.Companion.CenterVertically
                        val spacing = KoraSpace.s3
                        val rowPolicy = RowKt.rowMeasurePolicy(SpacedAligned(spacing, true,
                            `SaversKt$$ExternalSyntheticLambda0`(2)), vertical, composer, 54)
                        val rowHashCode = composer.compositeKeyHashCode.hashCode()
                        val rowMap = composer.currentCompositionLocalScope()
                        val rowMaterialized = AbsoluteAlignment.materializeModifier(composer, rowModifier)
                        composer.startReusableNode()
                        if (composer.inserting) {
                            composer.createNode(constructor)
                        } else {
                            composer.useNode()
                        }
                        AnchoredGroupPath.set_impl(composer, rowPolicy, setMeasurePolicy)
                        AnchoredGroupPath.set_impl(composer, rowMap, setResolvedCompositionLocals)
                        if (composer.inserting || composer.rememberedValue() != rowHashCode) {
                            `Scale$$ExternalSyntheticOutline0`.m(rowHashCode, composer, rowHashCode, setCompositeKeyHash)
                        }
                        AnchoredGroupPath.set_impl(composer, rowMaterialized, setModifier)
                        val accent = colors.accent
                        ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(SizeKt.size_3ABfNKs(companion, 22f),
                            accent, 3f, 0L, 0, composer, 390)
                        val groupKey: Int
                        val busyText: Int
                        // Maps busy to a label: "redeeming" gives busy_redeeming, "provisioning"
                        // gives busy_provisioning, and any other value, including "refreshing",
                        // gives busy_refreshing; each case has its own group key.
                        if (busy == "redeeming") {
                            groupKey = 1832296331
                            busyText = R.string.busy_redeeming
                        } else if (busy == "provisioning") {
                            groupKey = 1832299214
                            busyText = R.string.busy_provisioning
                        } else {
                            groupKey = 1832301868
                            busyText = R.string.busy_refreshing
                        }
                        val busyLabel = `Interface$$ExternalSyntheticOutline0`.m(composer, groupKey, busyText, composer, false)
                        val labelStyle = (composer.consume(local) as KoraType).label
                        TextKt.Text__4IGK_g(busyLabel, null, colors.text, 0L, 0L, null, 0L, 0, false, 0, 0, labelStyle,
                            composer, 0, 65530)
                        // The first end closes the row node and the second closes the busy replace
                        // group.
                        composer.end(true)
                        composer.end(false)
                    } else {
                        composer.startReplaceGroup(-1575038940)
                        val action = PickVisualMedia.stringResource(R.string.redeem_action, composer)
                        // Non-short-circuit or makes all three changed calls run each time, so
                        // every call consumes its own slot; the click callback is rebuilt if any
                        // of the three inputs differs.
                        val invalid = composer.changed(onRedeem) or composer.changed(link) or composer.changed(deviceName)
                        var onClick = composer.rememberedValue()
                        if (invalid || onClick === empty) {
                            onClick = `KoraAppKt$$ExternalSyntheticLambda2`(onRedeem, link, deviceName, 7)
                            composer.updateRememberedValue(onClick)
                        }
                        // The button is enabled only while the link text is not blank, so "" or "
                        // " disables it; the device name may be empty.
                        KitKt.PrimaryButton(action, onClick as Function0<Unit>, fillMaxWidth, !link.value.isBlank(), null,
                            composer, 384, 16)
                        composer.end(false)
                    }
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
    }
}
