/*
 * Supplies two composable bodies through one Function3 class, chosen by classId: the scaffold body
 * that lays out a Box and starts navigation at "redeem" or "main", and the connect card's column
 * of controls. Each secondary constructor fills the shared private fields in its own order, and
 * invoke casts them back from the same slots, so constructor and branch must stay in step. Both
 * branches follow one sequence: decide whether to run or skip, create or reuse a layout node, set
 * its measure policy, locals, key hash and modifier, emit children, then close the node.
 */
package com.quarolix.android.app.ui

import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.ColumnScopeInstance
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.`TextFieldSizeKt$textFieldMinSize$1`
import androidx.compose.material3.TextKt
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.style.TextAlign
import androidx.navigation.NavHostController
import com.quarolix.android.R
import com.quarolix.android.app.TunnelClient
import com.quarolix.android.app.ui.kit.ConnectControl
import com.quarolix.android.app.ui.kit.ConnectLook
import com.quarolix.android.app.ui.theme.KoraColors
import com.quarolix.android.app.ui.theme.KoraSpace
import com.quarolix.android.app.ui.theme.KoraType
import com.quarolix.android.app.ui.theme.LocalKoraColors
import com.quarolix.android.app.ui.theme.LocalKoraType
import com.quarolix.android.tunnel.ipc.Snapshot
import com.quarolix.android.tunnel.ipc.UiLocation
import kotlin.text.UStringsKt

/**
 * Id 0: the scaffold body hosting the navigation graph.
 * Id 1: the content of the connect card (state lines, connect control, footnote, location chip).
 */
internal class KoraAppLambda7 private constructor(
    private val classId: Int,
    private val subject: Any?,
    private val source: Any?,
    private val text: String?,
    private val onAction: () -> Unit,
    private val mode: Any?,
    private val handler: Any?,
    private val payload: Any?,
    private val onAlternate: () -> Unit,
) : Function3<Any?, Any?, Any?, Any> {

    /**
     * For the scaffold body, controller goes to subject, snapshotState to source, pendingState to
     * mode, client to handler and content to payload; branch 0 of invoke casts them back from
     * exactly those fields, so reordering either side breaks the casts.
     */
    constructor(
        snapshotState: MutableState<*>,
        pendingState: MutableState<*>,
        controller: NavHostController,
        client: TunnelClient,
        text: String?,
        onAction: () -> Unit,
        onAlternate: () -> Unit,
        content: Function2<*, *, *>,
    ) : this(0, controller, snapshotState, text, onAction, pendingState, client, content, onAlternate)

    /**
     * For the card body, status fills subject, location source, onLocation onAction, look mode,
     * onToggle handler, footnote payload and onIdle onAlternate, matching the casts in the else
     * branch of invoke.
     */
    constructor(
        text: String?,
        status: String?,
        location: UiLocation?,
        onLocation: () -> Unit,
        look: ConnectLook,
        onIdle: () -> Unit,
        onToggle: () -> Unit,
        footnote: String?,
    ) : this(1, status, location, text, onLocation, look, onToggle, footnote, onIdle)

    /**
     * p1 is the slot argument (scaffold padding or column scope), p2 the composer and p3 the
     * change flags; both branches return Unit.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
    ): Any {
        when (classId) {
            0 -> {
                val controller = subject as NavHostController
                val snapshotState = source as MutableState<*>
                val pendingState = mode as MutableState<*>
                val client = handler as TunnelClient
                val content = payload as Function2<*, *, *>
                val padding = p1 as PaddingValuesImpl
                val composer = p2 as ComposerImpl
                var flags = p3 as Int
                // When bits 1 to 2 are clear, the padding's change state is unknown, so it is
                // compared here: a changed padding sets 4 and an unchanged one sets 2.
                if ((flags and 6) == 0) {
                    flags = flags or if (composer.changed(padding)) 4 else 2
                }
                // Worked case: flags 16 with an unchanged padding become 18, so the masked value
                // equals 18 and the composer may skip; with a changed padding they become 20,
                // which differs, so the body runs.
                if (composer.shouldExecute(flags and 1, (flags and 0x13) != 18)) {
                    val fill = SizeKt.FillWholeMaxSize
                    // The whole-size modifier is padded by the scaffold insets and combined with a
                    // second modifier built from the same padding.
                    val modifier = AbsoluteAlignment.composed(
                        SizeKt.padding(fill, padding),
                        `TextFieldSizeKt$textFieldMinSize$1`(1, padding),
                    )
                    // Box node that holds the navigation host
                    val policy = BoxKt.maybeCachedBoxMeasurePolicy(Alignment.Companion.TopStart, false)
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val materialized = AbsoluteAlignment.materializeModifier(composer, modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    // On first composition a new layout node is created; on later ones the
                    // existing node is reused, so the setters below update it in place.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    // The composite key hash is written to the node only when inserting or when it
                    // differs from the remembered value, so an unchanged hash causes no node
                    // update.
                    if (composer.inserting || composer.rememberedValue() != hashCode) {
                        composer.updateRememberedValue(hashCode)
                        composer.apply(hashCode, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)
                    // With no pass in the current snapshot the start route is "redeem", otherwise
                    // "main"; the value is read from the state on each execution of this body.
                    val route = if ((snapshotState.value as Snapshot).pass == null) "redeem" else "main"
                    // Every captured value is compared, the controller and client by instance, so
                    // the graph builder is rebuilt only when one of them differs.
                    val changed = composer.changed(snapshotState) or
                        composer.changed(text) or
                        composer.changed(onAction) or
                        composer.changed(pendingState) or
                        composer.changedInstance(controller) or
                        composer.changedInstance(client) or
                        composer.changed(content) or
                        composer.changed(onAlternate)
                    var builder = composer.rememberedValue()
                    // Composer.Companion.Empty means nothing is remembered at this slot yet, as on
                    // first composition, so a builder is created even when nothing changed.
                    if (changed || builder == Composer.Companion.Empty) {
                        builder = KoraAppLambda10(
                            pendingState,
                            snapshotState,
                            controller,
                            client,
                            text,
                            onAction,
                            onAlternate,
                            content,
                        )
                        composer.updateRememberedValue(builder)
                    }
                    // The remembered builder is handed to NavHost with flags 384, and the host
                    // fills the whole Box.
                    @Suppress("UNCHECKED_CAST")
                    UStringsKt.NavHost(
                        controller,
                        route,
                        fill,
                        null,
                        null,
                        null,
                        null,
                        null,
                        builder as Function1<Any?, Any?>,
                        composer,
                        384,
                    )
                    // Closes the Box node opened by startReusableNode; every path that opened it
                    // must reach this call.
                    composer.end(true)
                } else {
                    composer.skipToGroupEnd()
                }
            }

            else -> {
                // Card branch: fields are read back from the slots that the card constructor
                // filled.
                val status = subject as String?
                val location = source as UiLocation?
                val look = mode as ConnectLook
                @Suppress("UNCHECKED_CAST")
                val onToggle = handler as () -> Unit
                val footnote = payload as String?
                p1 as ColumnScopeInstance
                val composer = p2 as ComposerImpl
                val flags = p3 as Int
                // Here the mask is 0x11 and the unchanged pattern 16, since the scope argument
                // adds no tracked change bits.
                if (composer.shouldExecute(flags and 1, (flags and 0x11) != 16)) {
                    // The state lines are emitted before the inner column, so they come first in
                    // the surrounding column.
                    StateLines(text, status, composer, 0)
                    val horizontal = Alignment.Companion.CenterHorizontally
                    // Children of the inner column are centered horizontally with KoraSpace.s3
                    // between them.
                    val policy = ColumnKt.columnMeasurePolicy(
                        Arrangement.spacedBy_0680j_4(KoraSpace.s3),
                        horizontal,
                        composer,
                        54,
                    )
                    val hashCode = composer.compositeKeyHashCode.hashCode()
                    val localMap = composer.currentCompositionLocalScope()
                    val modifier = AbsoluteAlignment.materializeModifier(composer, Modifier)
                    val constructor = ComposeUiNode.Companion.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(constructor)
                    } else {
                        composer.useNode()
                    }
                    AnchoredGroupPath.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                    AnchoredGroupPath.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                    val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != hashCode) {
                        composer.updateRememberedValue(hashCode)
                        composer.apply(hashCode, setCompositeKeyHash)
                    }
                    AnchoredGroupPath.set_impl(composer, modifier, ComposeUiNode.Companion.SetModifier)
                    // The button label is always the connect string; only the headline below
                    // depends on the look.
                    val buttonLabel = ActivityResultContracts.PickVisualMedia.stringResource(R.string.action_connect, composer)
                    // READY shows the connect string and every other look the disconnect string;
                    // each lookup sits in its own keyed group, so a change of look swaps groups
                    // instead of reusing the other branch's slots.
                    val headline = when (look) {
                        ConnectLook.READY -> groupedString(composer, -499956083, R.string.action_connect)
                        else -> groupedString(composer, -499953904, R.string.action_disconnect)
                    }
                    // In the IDLE look a click runs onAlternate, which holds onIdle; in every
                    // other look it runs onToggle.
                    ConnectControl(
                        look,
                        buttonLabel,
                        headline,
                        if (look == ConnectLook.IDLE) onAlternate else onToggle,
                        null,
                        composer,
                        0,
                    )
                    // The two paths open groups with different keys, so adding or removing the
                    // footnote replaces that group; the shared end(false) below closes whichever
                    // was opened.
                    if (footnote != null) {
                        composer.startReplaceGroup(1681492253)
                        // The footnote uses the theme's small style, the muted color and centered
                        // alignment.
                        val small = (composer.consume(LocalKoraType) as KoraType).small
                        TextKt.Text__4IGK_g(
                            footnote,
                            null,
                            (composer.consume(LocalKoraColors) as KoraColors).muted,
                            0L,
                            0L,
                            TextAlign.Center,
                            0L,
                            0,
                            false,
                            0,
                            0,
                            small,
                            composer,
                            0,
                            65018,
                        )
                    } else {
                        composer.startReplaceGroup(1674777436)
                    }
                    composer.end(false)
                    // Closes the inner column node, so the location chip below is emitted after
                    // the column and not inside it.
                    composer.end(true)
                    // A missing location or a null label falls back to the locations_auto string;
                    // the other path opens and closes an empty group, so both paths emit exactly
                    // one group.
                    var label: String? = location?.label
                    if (label == null) {
                        label = groupedString(composer, -1665739069, R.string.locations_auto)
                    } else {
                        composer.startReplaceGroup(-1665739565)
                        composer.end(false)
                    }
                    // Tapping the chip runs onAction, which the card constructor filled with
                    // onLocation.
                    LocationChip(label, onAction, composer, 0)
                } else {
                    composer.skipToGroupEnd()
                }
            }
        }
        return Unit
    }

    /** Reads a string resource inside its own replaceable group. */
    private fun groupedString(composer: ComposerImpl, key: Int, resId: Int): String {
        // Giving each lookup its own caller-chosen key keeps conditional reads from sharing slot
        // positions when the branch taken changes between recompositions.
        composer.startReplaceGroup(key)
        val value = ActivityResultContracts.PickVisualMedia.stringResource(resId, composer)
        composer.end(false)
        return value
    }
}
