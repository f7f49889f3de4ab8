/*
 * Builds the app's root composable, switching on the booted MutableState. While booted is false it
 * draws only a full-size Box with the theme background. Once booted is true it collects the
 * NavController's current back stack entry as state and turns its route into a Tab. It then lays
 * out a Material3 Scaffold whose bottom bar, snackbar host and content come from three remembered
 * composable lambdas. The tab state, the showPass state, the TunnelClient and the toast and about
 * callbacks are passed unchanged into those lambdas.
 */
package com.quarolix.android.app.ui

import androidx.compose.foundation.ImageKt
import androidx.compose.foundation.layout.BoxKt
import androidx.compose.foundation.layout.FixedIntInsets
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.material3.ScaffoldKt
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.AnchoredGroupPath
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.`ComposerKt$$ExternalSyntheticLambda2`
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.internal.Expect_jvmKt
import androidx.compose.ui.graphics.Brush
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.quarolix.android.app.TunnelClient
import com.quarolix.android.app.ui.kit.Tab
import com.quarolix.android.app.ui.theme.KoraColors
import com.quarolix.android.app.ui.theme.LocalKoraColors
import kotlinx.coroutines.flow.ReadonlySharedFlow

/**
 * Root content of the app: a plain background until booted, then the scaffold
 * with the tab bar derived from the current navigation route.
 */
class KoraAppLambda3(
    @JvmField val navController: NavHostController,
    @JvmField val booted: MutableState<*>,
    @JvmField val tab: MutableState<*>,
    @JvmField val toastState: SnackbarHostState,
    @JvmField val toastText: String?,
    @JvmField val onToast: Function0<Unit>,
    @JvmField val showPass: MutableState<*>,
    @JvmField val client: TunnelClient,
    @JvmField val onAbout: Function2<Composer, Int, Unit>,
    @JvmField val onShowPass: Function0<Unit>,
) : Function2<Any?, Any?, Any?> {

    override fun invoke(composer: Any?, changed: Any?): Any? {
        val impl = composer as ComposerImpl
        val intValue = changed as Int
        if (impl.shouldExecute(intValue and 1, (intValue and 3) != 2)) {
            // The colors come from the LocalKoraColors composition local, so both branches follow
            // whatever theme the caller provides.
            val colors: KoraColors = impl.consume(LocalKoraColors)
            if (!(booted.value as Boolean)) {
                // Each branch opens a replace group with its own key, so switching booted from
                // false to true replaces the placeholder Box instead of reusing its slots.
                impl.startReplaceGroup(2064520083)
                BoxKt.Box(ImageKt.background_bw27NRU(SizeKt.FillWholeMaxSize, colors.bg, Brush.RectangleShape), impl, 0)
                impl.end(false)
            } else {
                impl.startReplaceGroup(2060050100)
                // The booted branch closes its group at once, so the back stack collection and the
                // Scaffold below are composed after that group rather than inside it.
                impl.end(false)
                val controller = navController
                val backStackEntryFlow = controller.impl._currentBackStackEntryFlow
                val flow = ReadonlySharedFlow(backStackEntryFlow)
                // The initial value is null, so until the flow emits, entry, destination and route
                // are all null and currentTab is null as well.
                val entry = AnchoredGroupPath.collectAsState(flow, null, null, impl, 48, 2).value as NavBackStackEntry?
                val destination = entry?.destination
                val route = if (destination != null) destination.impl.layoutNodes as String? else null
                // Map the current route to the highlighted bottom tab.
                val currentTab = when (route) {
                    "pass" -> Tab.PASS
                    "main" -> Tab.CONNECT
                    "locations" -> Tab.LOCATION
                    else -> null
                }
                val bg = colors.bg
                val text = colors.text
                val insets = FixedIntInsets()
                val state = this.tab
                // In Material3 Scaffold parameter order, the first lambda fills the bottom bar,
                // the second the snackbar host and the last the content. bg and text become the
                // container and content colors.
                ScaffoldKt.Scaffold_TvnljyQ(
                    null, null,
                    Expect_jvmKt.rememberComposableLambda(
                        1360080009,
                        KoraAppLambda5(currentTab, controller, state, 0), impl
                    ),
                    Expect_jvmKt.rememberComposableLambda(
                        1645215912,
                        `ComposerKt$$ExternalSyntheticLambda2`(12, toastState, colors), impl
                    ),
                    null, 0, bg, text, insets,
                    Expect_jvmKt.rememberComposableLambda(
                        42830079,
                        KoraAppLambda7(state, showPass, controller, client, toastText, onToast, onShowPass, onAbout), impl
                    ),
                    impl, 805309824
                )
            }
        } else {
            impl.skipToGroupEnd()
        }
        return Unit
    }
}
