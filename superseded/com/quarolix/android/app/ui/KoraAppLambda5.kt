/*
 * KoraAppLambda5 is one two-argument callable that holds three captured values and a fixed integer
 * case selector. On each invoke it casts the captured values and its two arguments to the types of
 * the selected case, then does that case's work. Most cases are Compose content bodies that take a
 * ComposerImpl and a changed-flags Int, and either skip their group or emit a tab bar, locations
 * screen, licence text, buttons, text-field root box, owners provider or Material theme. Cases 1
 * and 2 keep drag and nested-scroll bookkeeping in caller-owned Ref holders, and case 5 launches a
 * coroutine. If the captured values don't match the classId, the first cast throws
 * ClassCastException.
 */
package com.quarolix.android.app.ui

import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.SeekableTransitionState
import androidx.compose.foundation.gestures.DragEvent
import androidx.compose.foundation.gestures.ScrollableNode
import androidx.compose.foundation.gestures.ScrollingLogic
import androidx.compose.foundation.gestures.`ScrollingLogic$nestedScrollScope$1`
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.text.BasicTextKt
import androidx.compose.foundation.text.selection.TextFieldSelectionManager
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialThemeKt
import androidx.compose.material3.Typography
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.ComposableLambdaImpl
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputChange
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.node.HitTestResultKt
import androidx.navigation.NavBackStackEntry
import androidx.navigation.`NavController$$ExternalSyntheticLambda3`
import androidx.navigation.NavHostController
import androidx.navigation.compose.`NavHostKt$NavHost$29$1$1$1`
import com.quarolix.android.R
import com.quarolix.android.app.ui.kit.KitKt
import com.quarolix.android.app.ui.kit.Tab
import com.quarolix.android.app.ui.theme.KoraColors
import com.quarolix.android.app.ui.theme.KoraThemeKt
import com.quarolix.android.tunnel.ipc.Snapshot
import kotlin.jvm.internal.Ref
import kotlin.math.MathKt
import kotlin.uuid.UuidKt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.JobKt

/**
 * The three captured fields have no fixed type; what each holds depends on classId, and every case
 * returns Unit.
 */
class KoraAppLambda5(
    private val COROUTINE_SUSPENDED: Any?,
    private val function2ImplMustBeLastInCompose: Any?,
    private val removedTasks: Any?,
    private val classId: Int
) : Function2<Any?, Any?, Any?> {

    // The fourth argument is accepted but not used; the last one selects the case.
    constructor(
        COROUTINE_SUSPENDED: Any?,
        function2ImplMustBeLastInCompose: Any?,
        removedTasks: Any?,
        @Suppress("UNUSED_PARAMETER") ignoredId: Int,
        classId: Int
    ) : this(COROUTINE_SUSPENDED, function2ImplMustBeLastInCompose, removedTasks, classId)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(obj: Any?, obj2: Any?): Any? {
        // The casts run again on every call; cases 2, 3, 4, 5, 7 and 9 never read obj2, so any
        // value is accepted there.
        when (classId) {
            0 -> {
                val tab = COROUTINE_SUSPENDED as Tab?
                val navHostController = function2ImplMustBeLastInCompose as NavHostController
                val mutableState = removedTasks as MutableState<*>
                val composer = obj as ComposerImpl
                val iIntValue = obj2 as Int
                // The low two bits of the flags decide the call: flags 2 pass (0, false) and flags
                // 3 pass (1, true); a false result skips the whole group.
                if (composer.shouldExecute(iIntValue and 1, (iIntValue and 3) != 2)) {
                    // The null and non-null tab paths open groups under different keys, and both
                    // close with the single end(false) call, so the start and end calls stay
                    // balanced.
                    if (tab != null) {
                        composer.startReplaceGroup(1366831356)
                        // The state must hold a Snapshot, or this cast throws during composition.
                        val snapshot = mutableState.value as Snapshot
                        // The tab bar gets true only for the exact kind "connected"; any other
                        // kind, including a different case, gives false.
                        val z = snapshot.state.kind == "connected"
                        val zChangedInstance = composer.changedInstance(navHostController)
                        var rememberedValue = composer.rememberedValue()
                        // The callback is rebuilt only when a different navHostController instance
                        // arrives or nothing has been stored yet, so recompositions with the same
                        // controller reuse one KoraAppLambda9 object.
                        if (zChangedInstance || rememberedValue === Composer.Empty) {
                            rememberedValue = KoraAppLambda9(navHostController, 0)
                            composer.updateRememberedValue(rememberedValue)
                        }
                        KitKt.KoraTabBar(tab, z, rememberedValue as Function1<*, *>, composer, 0)
                    } else {
                        composer.startReplaceGroup(-583172999)
                    }
                    composer.end(false)
                } else {
                    composer.skipToGroupEnd()
                }
                return Unit
            }
            1 -> {
                val scrollableNode = COROUTINE_SUSPENDED as ScrollableNode
                val longRef = function2ImplMustBeLastInCompose as Ref.LongRef
                val velocityTracker = removedTasks as VelocityTracker
                val pointerInputChange = obj as PointerInputChange
                val offset = obj2 as Offset
                // This is the node's on-screen position of its local origin, since 0L is the
                // packed zero offset.
                val positionOnScreen = HitTestResultKt.requireLayoutCoordinates(scrollableNode)
                    .localToScreen_MK_Hz9U(0L)
                // If the node itself moved on screen since the last event, that movement is added
                // to nodeOffset; for example, from (0,100) to (0,80) the delta (0,-20) is added.
                if (!Offset.equals_impl0(positionOnScreen, longRef.element)) {
                    val delta = Offset.minus_MK_Hz9U(positionOnScreen, longRef.element)
                    scrollableNode.nodeOffset = Offset.plus_MK_Hz9U(scrollableNode.nodeOffset, delta)
                }
                // The position is stored even when unchanged, so the next call compares against
                // this event.
                longRef.element = positionOnScreen
                // The velocity sample uses the corrected nodeOffset, so movement of the node is
                // not read as finger motion.
                MathKt.addPointerInputChange_0AR0LA0(velocityTracker, pointerInputChange, scrollableNode.nodeOffset)
                val sendChannel = scrollableNode.channel
                // With no channel the drag delta is dropped; trySend does not suspend, so a full
                // or closed channel gives a failed result instead of waiting.
                if (sendChannel != null) {
                    sendChannel.trySend_JP2dKIU(DragEvent.DragDelta(offset.packedValue))
                }
                return Unit
            }
            2 -> {
                val floatRef = COROUTINE_SUSPENDED as Ref.FloatRef
                val scrollingLogic = function2ImplMustBeLastInCompose as ScrollingLogic
                val scrollingLogicNestedScope = removedTasks as `ScrollingLogic$nestedScrollScope$1`
                val fFloatValue = obj as Float
                // floatRef holds the amount already scrolled, so only the remainder is requested:
                // with a target of 30 and 10 done, 20 is scrolled.
                val scrollOffset = scrollingLogic.toOffset_tuRUvjQ(scrollingLogic.reverseIfNeeded(fFloatValue - floatRef.element))
                val outerLogic = scrollingLogicNestedScope.`this$0`
                // The consumed amount is converted back to a float in the same direction and
                // added, so a partly consumed scroll leaves the rest for the next call.
                floatRef.element += scrollingLogic.reverseIfNeeded(
                    scrollingLogic.toFloat_k_4lQ0M(
                        outerLogic.performScroll_3eAAhYA(outerLogic.outerStateScope, scrollOffset, 1)
                    )
                )
                return Unit
            }
            3 -> {
                val modifier = COROUTINE_SUSPENDED as Modifier
                val textFieldSelectionManager = function2ImplMustBeLastInCompose as TextFieldSelectionManager
                val composableLambdaImpl = removedTasks as ComposableLambdaImpl
                val composer2 = obj as ComposerImpl
                // The caller's flags in obj2 are not used; a fixed value goes through
                // updateChangedFlags instead.
                BasicTextKt.CoreTextFieldRootBox(modifier, textFieldSelectionManager, composableLambdaImpl, composer2, AnchoredGroupPath.updateChangedFlags(385))
                return Unit
            }
            4 -> {
                val navBackStackEntry = COROUTINE_SUSPENDED as NavBackStackEntry
                val saveableStateHolder = function2ImplMustBeLastInCompose as SaveableStateHolder
                val composableLambdaImpl2 = removedTasks as ComposableLambdaImpl
                val composer3 = obj as ComposerImpl
                UuidKt.LocalOwnersProvider(navBackStackEntry, saveableStateHolder, composableLambdaImpl2, composer3, AnchoredGroupPath.updateChangedFlags(385))
                return Unit
            }
            5 -> {
                val coroutineScope = COROUTINE_SUSPENDED as CoroutineScope
                val seekableTransitionState = function2ImplMustBeLastInCompose as SeekableTransitionState
                val navBackStackEntry2 = removedTasks as NavBackStackEntry
                val fFloatValue3 = obj as Float
                // Each call launches a new coroutine in the captured scope with the current float
                // and returns at once without waiting for it.
                JobKt.`launch$default`(
                    coroutineScope,
                    null,
                    `NavHostKt$NavHost$29$1$1$1`(fFloatValue3, seekableTransitionState, navBackStackEntry2, null),
                    3
                )
                return Unit
            }
            6 -> {
                val function2 = COROUTINE_SUSPENDED as Function2<*, *, *>
                val navHostController2 = function2ImplMustBeLastInCompose as NavHostController
                val mutableState2 = removedTasks as MutableState<*>
                val composer4 = obj as ComposerImpl
                val iIntValue2 = obj2 as Int
                if (composer4.shouldExecute(iIntValue2 and 1, (iIntValue2 and 3) != 2)) {
                    val snapshot2 = mutableState2.value as Snapshot
                    // A non-short-circuit or makes both comparisons run on every pass, so the
                    // composer records both inputs even when the first has changed.
                    val zChanged = composer4.changed(function2) or composer4.changedInstance(navHostController2)
                    var rememberedValue = composer4.rememberedValue()
                    // The navigation callback is rebuilt only when function2 or the controller
                    // changed, or when no value was stored yet.
                    if (zChanged || rememberedValue === Composer.Empty) {
                        rememberedValue = `NavController$$ExternalSyntheticLambda3`(24, function2, navHostController2)
                        composer4.updateRememberedValue(rememberedValue)
                    }
                    // LocationsScreen gets the current Snapshot and the remembered callback; the
                    // state must hold a Snapshot, or the cast fails.
                    CommonKt.LocationsScreen(snapshot2, rememberedValue as Function1<*, *>, composer4, 0)
                } else {
                    composer4.skipToGroupEnd()
                }
                return Unit
            }
            7 -> {
                val licence = COROUTINE_SUSPENDED as Licence
                val function0 = function2ImplMustBeLastInCompose as Function0<Unit>
                val str = removedTasks as String
                val composer5 = obj as ComposerImpl
                // Licence, the close callback and the string are passed through unchanged; only
                // the flags are fixed here.
                LicencesScreenKt.LicenceTextScreen(licence, function0, str, composer5, AnchoredGroupPath.updateChangedFlags(1))
                return Unit
            }
            8 -> {
                val function02 = COROUTINE_SUSPENDED as Function0<Unit>
                val function03 = function2ImplMustBeLastInCompose as Function0<Unit>
                val function04 = removedTasks as Function0<Unit>
                val composer6 = obj as ComposerImpl
                val iIntValue3 = obj2 as Int
                if (composer6.shouldExecute(iIntValue3 and 1, (iIntValue3 and 3) != 2)) {
                    // The three buttons are emitted in this order, each with its own label
                    // resource and callback: function02 tries another, function03 tries stealth
                    // and function04 disconnects.
                    KitKt.GhostButton(ActivityResultContracts.PickVisualMedia.stringResource(R.string.action_try_another, composer6), function02, SizeKt.FillWholeMaxWidth, false, null, composer6, 384, 24)
                    KitKt.QuietButton_ww6aTOc(ActivityResultContracts.PickVisualMedia.stringResource(R.string.action_try_stealth, composer6), function03, null, 0L, composer6, 0, 12)
                    // Only the disconnect button gets a colour, textDim from LocalKoraColors,
                    // which must provide a KoraColors.
                    KitKt.QuietButton_ww6aTOc(ActivityResultContracts.PickVisualMedia.stringResource(R.string.action_disconnect, composer6), function04, null, (composer6.consume(KoraThemeKt.LocalKoraColors) as KoraColors).textDim, composer6, 0, 4)
                } else {
                    composer6.skipToGroupEnd()
                }
                return Unit
            }
            9 -> {
                val str2 = COROUTINE_SUSPENDED as String
                val function05 = function2ImplMustBeLastInCompose as Function0<Unit>
                val modifier2 = removedTasks as Modifier
                val composer7 = obj as ComposerImpl
                // The label, callback and modifier are passed through unchanged to
                // DangerSmallButton.
                KitKt.DangerSmallButton(str2, function05, modifier2, composer7, AnchoredGroupPath.updateChangedFlags(1))
                return Unit
            }
            else -> {
                // This branch handles classId 10 and any other value outside 0 to 9, including
                // negatives.
                val colorScheme = COROUTINE_SUSPENDED as ColorScheme
                val typography = function2ImplMustBeLastInCompose as Typography
                val composableLambdaImpl3 = removedTasks as ComposableLambdaImpl
                val composer8 = obj as ComposerImpl
                val iIntValue4 = obj2 as Int
                if (composer8.shouldExecute(iIntValue4 and 1, (iIntValue4 and 3) != 2)) {
                    // The captured colour scheme, typography and content wrap the theme; the
                    // second argument is passed as null.
                    MaterialThemeKt.MaterialTheme(colorScheme, null, typography, composableLambdaImpl3, composer8, 384)
                } else {
                    composer8.skipToGroupEnd()
                }
                return Unit
            }
        }
    }
}
