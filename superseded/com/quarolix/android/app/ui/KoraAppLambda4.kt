/*
 * Serves three composable call paths from one Function2 chosen by classId. Path 0 re-calls KoraApp
 * with a stored TunnelClient, text, back callback and content lambda. Path 1 re-calls LazyLayout
 * with the item provider, Modifier, prefetch state and measure policy. Path 2 reads the Snapshot
 * from a MutableState, remembers three TunnelClient-based callbacks and shows PassScreen. Each
 * constructor fixes classId and fills the shared fields with its own types, and invoke casts them
 * back accordingly.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.lazy.`LazyListKt$rememberLazyListMeasurePolicy$1$1`
import androidx.compose.foundation.lazy.layout.LazyLayoutKt
import androidx.compose.foundation.lazy.layout.LazyLayoutPrefetchState
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.`Recomposer$$ExternalSyntheticLambda5`
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.`Navigator$$ExternalSyntheticLambda0`
import com.quarolix.android.app.TunnelClient
import com.quarolix.android.tunnel.ipc.Snapshot

/**
 * Composable body shared by three call sites: classId 0 restarts [KoraApp],
 * classId 1 restarts the lazy layout, classId 2 renders the pass route.
 */
class KoraAppLambda4 : Function2<Any?, Any?, Any?> {
    /**
     * Set to 2 by the pass constructor, 0 by the KoraApp constructor and 1 by the lazy layout
     * constructor. invoke sends every value other than 0 and 1 to the pass path.
     */
    @JvmField val classId: Int
    /**
     * Holds the TunnelClient for classIds 0 and 2 but the Modifier for classId 1. navController,
     * onBack and ui are reused the same way; for example, navController carries the text for
     * classId 0 and the prefetch state for classId 1.
     */
    @JvmField val client: Any?
    @JvmField val navController: Any?
    @JvmField val onBack: Function0<*>
    @JvmField val ui: Any?

    constructor(
        client: TunnelClient,
        navController: NavHostController,
        onBack: Function0<Unit>,
        ui: MutableState<*>,
    ) {
        classId = 2
        this.client = client
        this.navController = navController
        this.onBack = onBack
        this.ui = ui
    }

    constructor(
        client: TunnelClient,
        text: String?,
        onBack: Function0<Unit>,
        content: Function2<*, *, *>,
        changed: Int,
    ) {
        // The changed argument is not stored, here or in the lazy layout constructor; both of
        // those paths pass updateChangedFlags(1) instead.
        classId = 0
        this.client = client
        navController = text
        this.onBack = onBack
        ui = content
    }

    constructor(
        itemProvider: Function0<*>,
        modifier: Modifier,
        prefetchState: LazyLayoutPrefetchState,
        measurePolicy: `LazyListKt$rememberLazyListMeasurePolicy$1$1`,
        changed: Int,
    ) {
        classId = 1
        // For classId 1, onBack carries the item provider, which invoke hands to LazyLayout as its
        // first argument.
        onBack = itemProvider
        client = modifier
        navController = prefetchState
        ui = measurePolicy
    }

    override fun invoke(composer: Any?, changed: Any?): Any? {
        when (classId) {
            0 -> {
                val tunnelClient = client as TunnelClient
                val text = navController as String?
                val content = ui as Function2<Any?, Any?, Any?>
                val impl = composer as ComposerImpl
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(1)
                KoraApp(tunnelClient, text, onBack as Function0<Unit>, content, impl, updateChangedFlags)
            }
            1 -> {
                val modifier = client as Modifier
                val prefetchState = navController as LazyLayoutPrefetchState
                val measurePolicy = ui as `LazyListKt$rememberLazyListMeasurePolicy$1$1`
                val impl = composer as ComposerImpl
                val updateChangedFlags = AnchoredGroupPath.updateChangedFlags(1)
                LazyLayoutKt.LazyLayout(onBack, modifier, prefetchState, measurePolicy, impl, updateChangedFlags)
            }
            else -> {
                val tunnelClient = client as TunnelClient
                val controller = navController as NavHostController
                val uiState: State<*> = ui as MutableState<*>
                val impl = composer as ComposerImpl
                val intValue = changed as Int
                // This is the same skip test as the other paths: masks whose low two bits are 2
                // may skip the PassScreen group.
                if (impl.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
                    val snapshot = uiState.value as Snapshot?
                    val clientChanged = impl.changedInstance(tunnelClient)
                    var clientCallback = impl.rememberedValue()
                    val policy = Composer.Empty
                    if (clientChanged || clientCallback === policy) {
                        // The first remembered callback depends on the client alone and is rebuilt
                        // only when the client instance changes or the slot is empty.
                        clientCallback = `Navigator$$ExternalSyntheticLambda0`(4, tunnelClient)
                        impl.updateRememberedValue(clientCallback)
                    }
                    val onClientCallback = clientCallback as Function1<Any?, Unit>
                    // This uses or so that both changedInstance calls consume their slots. The
                    // navigate callback is rebuilt when either the client or the controller
                    // instance changes.
                    val bothChanged = impl.changedInstance(tunnelClient) or impl.changedInstance(controller)
                    var navigateAction = impl.rememberedValue()
                    if (bothChanged || navigateAction === policy) {
                        navigateAction = `Recomposer$$ExternalSyntheticLambda5`(16, tunnelClient, controller)
                        impl.updateRememberedValue(navigateAction)
                    }
                    val onNavigateAction = navigateAction as Function0<Unit>
                    val clientChangedAgain = impl.changedInstance(tunnelClient)
                    var clientAction = impl.rememberedValue()
                    if (clientChangedAgain || clientAction === policy) {
                        // Selector 1 distinguishes this client action from the one the main screen
                        // remembers with selector 0.
                        clientAction = KoraAppLambda44(tunnelClient, 1)
                        impl.updateRememberedValue(clientAction)
                    }
                    val onClientAction = clientAction as Function0<Unit>
                    PassScreen(
                        snapshot, onClientCallback, onNavigateAction, onBack as Function0<Unit>,
                        onClientAction, impl, 0
                    )
                } else {
                    impl.skipToGroupEnd()
                }
                return Unit
            }
        }
        // Paths 0 and 1 fall out of the when and return Unit here; path 2 returns from inside its
        // own branch.
        return Unit
    }
}
