/*
 * Adapts one Function2 object to two composable call paths chosen by classId. With classId 0 it
 * reads the current Snapshot and the busy text from two MutableStates. It then remembers four
 * callbacks keyed on that state, the NavHostController and the TunnelClient, and hands everything
 * to RedeemScreen. With classId 1 it only forwards its stored arguments to AboutScreen with
 * freshly computed changed flags. The two constructors store different kinds of values in the same
 * fields, so every read in invoke casts according to classId.
 */
package com.quarolix.android.app.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.navigation.`NavController$$ExternalSyntheticLambda0`
import androidx.navigation.NavHostController
import com.quarolix.android.app.TunnelClient
import com.quarolix.android.tunnel.ipc.Snapshot
import kotlin.text.`StringsKt__StringsKt$$ExternalSyntheticLambda0`

/**
 * Composable body shared by two call sites: classId 0 renders the redeem route,
 * classId 1 re-invokes the about screen on recomposition.
 */
class KoraAppLambda23 : Function2<Any?, Any?, Any?> {
    /**
     * Set once by whichever constructor ran: 0 by the redeem constructor and 1 by the about
     * constructor. invoke treats any value other than 0 as the about path.
     */
    @JvmField val classId: Int
    /**
     * For classId 0 this holds a MutableState of the busy text, but for classId 1 it holds the
     * Snapshot. The other fields are reused the same way: for classId 1, ui and navController
     * carry the two actions, and voucher and client carry the two texts.
     */
    @JvmField val redeemBusy: Any?
    @JvmField val onBack: Function0<Unit>
    @JvmField val ui: Any?
    @JvmField val navController: Any?
    @JvmField val voucher: String?
    @JvmField val client: Any?

    constructor(
        snapshot: Snapshot?,
        onBack: Function0<Unit>,
        firstAction: Function0<Unit>,
        secondAction: Function0<Unit>,
        firstText: String?,
        secondText: String?,
        changed: Int,
    ) {
        // The changed argument is not kept; invoke derives its own flags when it re-calls
        // AboutScreen.
        classId = 1
        redeemBusy = snapshot
        this.onBack = onBack
        ui = firstAction
        navController = secondAction
        voucher = firstText
        client = secondText
    }

    constructor(
        voucher: String?,
        onBack: Function0<Unit>,
        redeemBusy: MutableState<*>,
        navController: NavHostController,
        client: TunnelClient,
        ui: MutableState<*>,
    ) {
        classId = 0
        this.voucher = voucher
        this.onBack = onBack
        this.redeemBusy = redeemBusy
        this.navController = navController
        this.client = client
        this.ui = ui
    }

    override fun invoke(composer: Any?, changed: Any?): Any? {
        when (classId) {
            0 -> {
                val busyState = redeemBusy as MutableState<*>
                val controller = navController as NavHostController
                val tunnelClient = client as TunnelClient
                val uiState: State<*> = ui as MutableState<*>
                val impl = composer as ComposerImpl
                val intValue = changed as Int
                // The body runs unless the low two bits of the changed mask equal 2 and the
                // composer allows skipping. For example, changed 2 gives 2 and 3 = 2, so the
                // second argument is false and the group may be skipped through skipToGroupEnd.
                if (impl.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val snapshot = uiState.value as Snapshot?
                    val redeemBusyValue = busyState.value as String?
                    val busyChanged = impl.changed(busyState)
                    // Each rememberedValue call reads the next slot in order, so these four
                    // remember blocks must keep the same sequence and run on every execution.
                    // Composer.Empty marks a slot that has never been filled.
                    var clearBusy = impl.rememberedValue()
                    val policy = Composer.Empty
                    if (busyChanged || clearBusy === policy) {
                        // The stored callback writes null into busyState, which lets RedeemScreen
                        // clear the busy text itself.
                        clearBusy = KoraAppLambda38(busyState, 0)
                        impl.updateRememberedValue(clearBusy)
                    }
                    val onClearBusy = clearBusy as Function0<Unit>
                    val controllerChanged = impl.changedInstance(controller)
                    var firstNavigation = impl.rememberedValue()
                    if (controllerChanged || firstNavigation === policy) {
                        firstNavigation = `NavController$$ExternalSyntheticLambda0`(controller, 7)
                        impl.updateRememberedValue(firstNavigation)
                    }
                    val onFirstNavigation = firstNavigation as Function0<Unit>
                    val clientChanged = impl.changedInstance(tunnelClient)
                    var redeem = impl.rememberedValue()
                    if (clientChanged || redeem === policy) {
                        redeem = `StringsKt__StringsKt$$ExternalSyntheticLambda0`(14, tunnelClient)
                        impl.updateRememberedValue(redeem)
                    }
                    val onRedeem = redeem as Function2<Any?, Any?, Any?>
                    // Each changedInstance call consumes its own slot, so the repeated controller
                    // check keeps the slot layout the composer expects for the fourth block.
                    val controllerChangedAgain = impl.changedInstance(controller)
                    var secondNavigation = impl.rememberedValue()
                    if (controllerChangedAgain || secondNavigation === policy) {
                        secondNavigation = `NavController$$ExternalSyntheticLambda0`(controller, 8)
                        impl.updateRememberedValue(secondNavigation)
                    }
                    val onSecondNavigation = secondNavigation as Function0<Unit>
                    RedeemScreen(
                        snapshot, voucher, onBack, redeemBusyValue, onClearBusy,
                        onFirstNavigation, onRedeem, onSecondNavigation, impl, 0
                    )
                } else {
                    impl.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val snapshot = redeemBusy as Snapshot?
                val firstAction = ui as Function0<Unit>
                val secondAction = navController as Function0<Unit>
                val secondText = client as String?
                val impl = composer as ComposerImpl
                // AboutScreen gets flags produced by updateChangedFlags(1) rather than the changed
                // value, which the constructor drops.
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(1)
                AboutScreen(snapshot, onBack, firstAction, secondAction, voucher, secondText, impl, updateChangedFlags)
                return Unit
            }
        }
    }
}
