/*
 * Serves two composable call paths from one Function2 chosen by classId. Path 0 reads the Snapshot
 * from a MutableState and remembers five callbacks built from the scan control, the state, the
 * TunnelClient and the NavHostController. It passes them, together with onTapConnect, to
 * MainScreen. Path 1 only re-calls ConnectControl with the look, texts, click handler and Modifier
 * stored by its constructor. Because both constructors share the same fields, each read in invoke
 * is cast to the type its classId stored.
 */
package com.quarolix.android.app.ui

import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.navigation.`NavController$$ExternalSyntheticLambda0`
import androidx.navigation.NavHostController
import com.quarolix.android.app.TunnelClient
import com.quarolix.android.app.ui.kit.ConnectControl
import com.quarolix.android.app.ui.kit.ConnectLook
import com.quarolix.android.tunnel.ipc.Snapshot

/**
 * Composable body shared by two call sites: classId 0 renders the main route,
 * classId 1 re-invokes the connect control on recomposition.
 */
class KoraAppLambda30 : Function2<Any?, Any?, Any?> {
    /**
     * 0 selects the main screen path and 1 the connect-control path; invoke routes every value
     * other than 0 to the latter.
     */
    @JvmField val classId: Int
    /**
     * Holds the Function2 scan control for classId 0 and the ConnectLook for classId 1. Likewise,
     * for classId 1, ui, client and navController hold the text, the secondary text and the
     * Modifier.
     */
    @JvmField val scanControl: Any?
    @JvmField val ui: Any?
    @JvmField val client: Any?
    @JvmField val onTapConnect: Function0<Unit>
    @JvmField val navController: Any?

    constructor(
        look: ConnectLook,
        text: String?,
        secondaryText: String?,
        onClick: Function0<Unit>,
        modifier: Modifier,
        changed: Int,
    ) {
        // The changed argument is dropped; the connect-control path computes its flags afresh.
        classId = 1
        scanControl = look
        ui = text
        client = secondaryText
        onTapConnect = onClick
        navController = modifier
    }

    constructor(
        scanControl: Function2<*, *, *>,
        ui: MutableState<*>,
        client: TunnelClient,
        navController: NavHostController,
        onTapConnect: Function0<Unit>,
    ) {
        classId = 0
        this.scanControl = scanControl
        this.ui = ui
        this.client = client
        this.navController = navController
        this.onTapConnect = onTapConnect
    }

    override fun invoke(composer: Any?, changed: Any?): Any? {
        when (classId) {
            0 -> {
                val control = scanControl as Function2<*, *, *>
                val uiState = ui as MutableState<*>
                val tunnelClient = client as TunnelClient
                val controller = navController as NavHostController
                val impl = composer as ComposerImpl
                val intValue = changed as Int
                // Only a mask whose low two bits are 2, such as 6, lets the composer skip this
                // group. A value of 0 or 1 in those bits passes true as the second argument, so
                // the body runs.
                if (impl.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val snapshot = uiState.value as Snapshot?
                    val firstChanged = impl.changed(control) or impl.changed(uiState)
                    var firstAction = impl.rememberedValue()
                    val policy = Composer.Empty
                    if (firstChanged || firstAction === policy) {
                        // Both actions capture the same control and state and differ only by the
                        // selector 0 or 1, so they are remembered in separate slots with identical
                        // keys.
                        firstAction = KoraAppLambda42(control, uiState, 0)
                        impl.updateRememberedValue(firstAction)
                    }
                    val onFirstAction = firstAction as Function0<Unit>
                    val secondChanged = impl.changed(control) or impl.changed(uiState)
                    var secondAction = impl.rememberedValue()
                    if (secondChanged || secondAction === policy) {
                        secondAction = KoraAppLambda42(control, uiState, 1)
                        impl.updateRememberedValue(secondAction)
                    }
                    val onSecondAction = secondAction as Function0<Unit>
                    val clientChanged = impl.changedInstance(tunnelClient)
                    var clientAction = impl.rememberedValue()
                    if (clientChanged || clientAction === policy) {
                        clientAction = KoraAppLambda44(tunnelClient, 0)
                        impl.updateRememberedValue(clientAction)
                    }
                    val onClientAction = clientAction as Function0<Unit>
                    val controllerChanged = impl.changedInstance(controller)
                    var firstNavigation = impl.rememberedValue()
                    if (controllerChanged || firstNavigation === policy) {
                        firstNavigation = `NavController$$ExternalSyntheticLambda0`(controller, 9)
                        impl.updateRememberedValue(firstNavigation)
                    }
                    val onFirstNavigation = firstNavigation as Function0<Unit>
                    // Each remember block reads its own changed key just before its slot, keeping
                    // the five blocks in a fixed order across recompositions.
                    val controllerChangedAgain = impl.changedInstance(controller)
                    var secondNavigation = impl.rememberedValue()
                    if (controllerChangedAgain || secondNavigation === policy) {
                        secondNavigation = `NavController$$ExternalSyntheticLambda0`(controller, 10)
                        impl.updateRememberedValue(secondNavigation)
                    }
                    // onTapConnect is passed straight through without a remember key, so whatever
                    // instance the caller stored reaches MainScreen.
                    MainScreen(
                        snapshot, onFirstAction, onSecondAction, onClientAction, onFirstNavigation,
                        secondNavigation as Function0<Unit>, onTapConnect, impl, 0
                    )
                } else {
                    impl.skipToGroupEnd()
                }
                return Unit
            }
            else -> {
                val look = scanControl as ConnectLook
                val text = ui as String?
                val secondaryText = client as String?
                val modifier = navController as Modifier
                val impl = composer as ComposerImpl
                // ConnectControl is re-called with updateChangedFlags(1) rather than the
                // constructor's dropped changed value.
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(1)
                ConnectControl(look, text, secondaryText, onTapConnect, modifier, impl, updateChangedFlags)
                return Unit
            }
        }
    }
}
