/*
 * Builds the whole UI from a TunnelClient: its ready and snapshot StateFlows drive every screen,
 * and user actions go back as numbered commands through client.send, some with extras. KoraApp
 * holds the state that routes share (the nav controller, the snackbar, a scanned code passed from
 * scan to redeem) and wires each route's callbacks to navigation or the client. goToTab keeps the
 * tab routes stacked over main. Incoming links and errors are handled by effects keyed on their
 * values, so each new value is acted on once.
 */
package com.quarolix.android.app.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.quarolix.android.app.TunnelClient
import com.quarolix.android.app.ui.kit.KoraTabBar
import com.quarolix.android.app.ui.kit.Tab
import com.quarolix.android.app.ui.theme.KoraTheme
import com.quarolix.android.app.ui.theme.LocalKoraColors

/**
 * The app's root: a plain background until the first snapshot, then the scaffold with the tab bar,
 * the error snackbar and the navigation graph.
 */
@Composable
fun KoraApp(
    client: TunnelClient,
    incomingLink: String?,
    onLinkHandled: () -> Unit,
    onConnect: (Int?, Boolean) -> Unit,
) {
    KoraTheme {
        val colors = LocalKoraColors.current
        // One controller serves every route lambda and goToTab; rememberNavController keeps the
        // same instance across recompositions.
        val controller = rememberNavController()
        val ready = client.ready.collectAsState()
        // Reading .value recomposes on change; lambdas such as onBuyAgain read snapshot.value when
        // called, so they see the latest pass rather than the one at composition.
        val snapshot = client.snapshot.collectAsState()
        // Shared by the error effect and SnackbarHost, and remembered so a snackbar being shown
        // survives recomposition.
        val snackbar = remember { SnackbarHostState() }
        // A code read on the scan screen, waiting for the redeem screen to submit it.
        val scanned = remember { mutableStateOf<String?>(null) }
        val context = LocalContext.current
        // A renewable pass is renewed through the service; any other pass opens the shop page.
        val onBuyAgain: () -> Unit = {
            val pass = snapshot.value.pass
            if (pass != null && pass.renewable) {
                client.send(18)
            } else {
                // Any other case, no pass at all included, opens the shop page in whatever app
                // handles the web link.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/")))
            }
        }

        // A pass link opens the redeem screen on a cleared stack once the client is ready; an open
        // redeem screen stays, so the link it is filling in is not lost.
        LaunchedEffect(incomingLink, ready.value) {
            // Because ready is a key, a link that arrives before the client is ready is acted on
            // when ready turns true. For example, a link is set while ready is false, so nothing
            // happens; ready flips, the effect reruns and navigates.
            if (incomingLink != null && ready.value && controller.currentDestination?.route != "redeem") {
                controller.navigate("redeem") {
                    // Without inclusive, this pops every entry off the stack while the graph
                    // stays, so redeem ends up alone; launchSingleTop stops a second copy.
                    popUpTo(controller.graph.id)
                    launchSingleTop = true
                }
            }
        }

        // Each error shows once in the snackbar and is then cleared in the service (17).
        val error = snapshot.value.error
        // showSnackbar suspends until the snackbar is dismissed or times out, so the clear goes
        // out only after it was shown. A newer error cancels this run, and the older one's clear
        // is then never sent.
        LaunchedEffect(error) {
            if (error != null) {
                snackbar.showSnackbar(error.message)
                client.send(17)
            }
        }

        // Until ready no graph exists, so the start route below is picked from a snapshot taken
        // after ready.
        if (!ready.value) {
            Box(Modifier.fillMaxSize().background(colors.bg))
        } else {
            // The tab bar shows, with its tab marked, only on the three tab routes.
            val route = controller.currentBackStackEntryAsState().value?.destination?.route
            val tab = when (route) {
                "pass" -> Tab.PASS
                "main" -> Tab.CONNECT
                "locations" -> Tab.LOCATION
                else -> null
            }
            // Zero content insets leave system-bar padding to each route's Insetted;
            // consumeWindowInsets marks the Scaffold's padding as used, so a route does not pad
            // again for the area the tab bar takes.
            Scaffold(
                bottomBar = {
                    if (tab != null) {
                        // The second argument is true only while the state kind is exactly
                        // "connected".
                        KoraTabBar(tab, snapshot.value.state.kind == "connected") { goToTab(controller, it) }
                    }
                },
                snackbarHost = {
                    SnackbarHost(snackbar) { Snackbar(it, containerColor = colors.panel2, contentColor = colors.text) }
                },
                containerColor = colors.bg,
                contentColor = colors.text,
                contentWindowInsets = WindowInsets(0, 0, 0, 0),
            ) { padding ->
                Box(Modifier.fillMaxSize().padding(padding).consumeWindowInsets(padding)) {
                    // The graph keeps the start route it was first built with: redeem without a pass,
                    // main with one.
                    val start = remember { if (snapshot.value.pass == null) "redeem" else "main" }
                    // Routes are plain strings; every navigate call must match one of these names
                    // exactly.
                    NavHost(controller, start, Modifier.fillMaxSize()) {
                        composable("redeem") {
                            Insetted {
                                RedeemScreen(
                                    snapshot.value,
                                    incomingLink,
                                    onLinkHandled,
                                    scanned.value,
                                    { scanned.value = null },
                                    { controller.navigate("scan") },
                                    { link, name ->
                                        client.send(10) {
                                            // The link and the device name go with command 10 as
                                            // string extras under these keys.
                                            it.putString("link", link)
                                            it.putString("device_name", name)
                                        }
                                    },
                                    {
                                        // Popping redeem inclusively leaves main at the bottom, so
                                        // back from main leaves the app rather than returning to
                                        // redeem.
                                        controller.navigate("main") {
                                            popUpTo("redeem") { inclusive = true }
                                            launchSingleTop = true
                                        }
                                    },
                                )
                            }
                        }
                        // Kind 0 and kind 1 send false and true as the second connect argument.
                        // Both are rebuilt only when onConnect changes, and they hold the State,
                        // not its value, so a tap uses the location chosen at that time.
                        composable("main") {
                            Insetted {
                                MainScreen(
                                    snapshot.value,
                                    remember(onConnect) { ConnectToChosenLocation(onConnect, snapshot, 0) },
                                    remember(onConnect) { ConnectToChosenLocation(onConnect, snapshot, 1) },
                                    remember(client) { TunnelRequest(client, 0) },
                                    { goToTab(controller, Tab.LOCATION) },
                                    { controller.navigate("about") },
                                    onBuyAgain,
                                )
                            }
                        }
                        composable("locations") {
                            Insetted {
                                // A tap connects to that location (or automatically) and returns to Connect.
                                LocationsScreen(snapshot.value) { id ->
                                    onConnect(id, false)
                                    // goToTab pops back to main first, so Locations does not stay
                                    // under Connect.
                                    goToTab(controller, Tab.CONNECT)
                                }
                            }
                        }
                        composable("pass") {
                            Insetted {
                                // Removing a device sends command 14 with the id as a long extra
                                // "device_id".
                                PassScreen(
                                    snapshot.value,
                                    { id -> client.send(14) { it.putLong("device_id", id) } },
                                    {
                                        // The command is sent and the stack is cleared to redeem
                                        // at once, without waiting for a snapshot to confirm it.
                                        client.send(15)
                                        controller.navigate("redeem") {
                                            popUpTo(controller.graph.id)
                                            launchSingleTop = true
                                        }
                                    },
                                    onBuyAgain,
                                    remember(client) { TunnelRequest(client, 1) },
                                )
                            }
                        }
                        // About, diagnostics, scan and the licence screens are pushed over the
                        // current route; their back actions pop one entry.
                        composable("about") {
                            Insetted {
                                AboutScreen(
                                    onBack = { controller.popBackStack() },
                                    onDiagnostics = { controller.navigate("diagnostics") },
                                    onLicences = { controller.navigate("licences") },
                                )
                            }
                        }
                        composable("diagnostics") {
                            Insetted { DiagnosticsScreen(snapshot.value) { controller.popBackStack() } }
                        }
                        composable("scan") {
                            // scanned is set before popping, so the redeem screen recomposes with
                            // the code already there.
                            Insetted {
                                // The code read goes back to the redeem screen, which submits it.
                                ScanScreen(
                                    onResult = { text ->
                                        scanned.value = text
                                        controller.popBackStack()
                                    },
                                    onBack = { controller.popBackStack() },
                                )
                            }
                        }
                        composable("licences") {
                            Insetted {
                                val open = remember(controller) { OpenScreen(controller, 1) }
                                LicencesScreen(onOpen = { open(it.licence) }, onBack = { controller.popBackStack() })
                            }
                        }
                        // For example "licence/BSD_3_GO" gives Licence.BSD_3_GO; a name must match
                        // an enum constant exactly, case included.
                        composable("licence/{id}") { entry ->
                            // The licence whose enum name is the "id" argument; an unknown name shows nothing.
                            val licence = entry.arguments?.getString("id")?.let { id -> Licence.entries.firstOrNull { it.name == id } }
                            Insetted {
                                // With no match the route is empty, with no header, so only system
                                // back leaves it.
                                if (licence != null) LicenceTextScreen(licence, onBack = { controller.popBackStack() })
                            }
                        }
                    }
                }
            }
        }
    }
}

/** Opens a tab's route over main, keeping a single copy of it on the stack. */
fun goToTab(controller: NavHostController, tab: Tab) {
    // A when used as a value must cover every Tab, so a new Tab fails to compile here until it
    // gets a route.
    val route = when (tab) {
        Tab.CONNECT -> "main"
        Tab.LOCATION -> "locations"
        Tab.PASS -> "pass"
    }
    // Pops every entry above main, then pushes the tab's route. For example, main→pass, tapping
    // Locations gives main→locations; for Connect, launchSingleTop reuses the main already on top.
    controller.navigate(route) {
        popUpTo("main")
        launchSingleTop = true
    }
}
