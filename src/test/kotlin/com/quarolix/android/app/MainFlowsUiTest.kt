/*
 * Drives MainActivity end to end under Robolectric against the stub API server and the tunnel
 * service that ServiceHarness provides. Each test launches the activity, waits for a text or a
 * content description to appear, taps as a user would, and then checks the screen together with
 * what the server or the service recorded. Setup adds one location and shortens the ladder
 * budgets, and teardown closes whichever activity was launched.
 */
package com.quarolix.android.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import com.quarolix.android.tunnel.ServiceHarness
import com.quarolix.ladder.Budgets
import com.quarolix.stubs.ApiServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowVpnService

/** The app shell, redeem, main and locations, used as a user uses them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp")
class MainFlowsUiTest : ServiceHarness() {
    /**
     * An empty rule, because ActivityScenario launches the activity rather than the rule.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var frankfurt: ApiServer.Location
    /**
     * Stays null if a test fails before launching, and close then skips it.
     */
    private var scenario: ActivityScenario<MainActivity>? = null

    @Before
    fun catalogue() {
        // Kept so the stealth test can silence this location's ports.
        frankfurt = server.addLocation(1, "DE", "Germany", "Frankfurt")
        // One second per rung and two seconds per probe keep failing attempts short next to the
        // 15-second waits.
        runtime.ladder.budgets = Budgets(firstRungOnUnknownNetworkMs = 1_000, perRungMs = 1_000, probeMs = 2_000)
    }

    @After
    fun close() {
        scenario?.close()
    }

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        scenario = ActivityScenario.launch(intent)
    }

    /**
     * Matches either text or a content description, so icon-only controls can be waited for too;
     * waitUntil throws if nothing matches in time.
     */
    private fun waitFor(text: String, timeoutMs: Long = 15_000) =
        compose.waitUntil(timeoutMs) { compose.onAllNodes(hasText(text) or hasContentDescription(text)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun startShowsRedeemWithoutAPass() {
        launch()
        waitFor("Redeem your pass")
        compose.onNodeWithText("Scan QR code").assertIsDisplayed()
    }

    @Test
    fun redeemingATypedLinkLeadsToMainWithItsLocations() {
        launch()
        waitFor("Redeem your pass")
        // The field is found by its content description, and performTextInput types into the
        // current value.
        compose.onNodeWithContentDescription("Pass link").performTextInput("https://tunnel-service.example/r/$TOKEN")
        compose.onNodeWithContentDescription("Device name").performTextInput("Pixel")
        compose.onNodeWithText("Redeem").performClick()
        waitFor("Not connected")
        compose.onNodeWithText("Locations").performClick()
        waitFor("Frankfurt")
        // single() also asserts that exactly one device was registered, and that it was registered
        // under the typed name.
        assertEquals("Pixel", pass.devices.single().name)
    }

    @Test
    fun aPassLinkFillsTheLinkWithoutRedeeming() {
        // A VIEW intent carrying a pass link; the test then checks that the link only fills the
        // field and that no device is registered.
        launch(Intent(Intent.ACTION_VIEW, Uri.parse("https://tunnel-service.example/r/$TOKEN")).setClass(app, MainActivity::class.java))
        waitFor("https://tunnel-service.example/r/$TOKEN")
        compose.onNodeWithText("Redeem your pass").assertIsDisplayed()
        assertTrue(pass.devices.isEmpty())
    }

    @Test
    fun connectingAsksForConsentAndShowsTheConnectedLook() {
        redeemed()
        launch()
        waitFor("Not connected")
        // The first connect asks Android for VPN consent, which appears as a started activity for
        // result.
        compose.onNodeWithContentDescription("Connect").performClick()
        // Android asks once to allow the VPN, and the user allows it.
        scenario!!.onActivity { activity ->
            val consent = shadowOf(activity).nextStartedActivityForResult
            // With a null prepare result, later prepare calls report that no consent is needed;
            // the consent request is then answered with OK.
            ShadowVpnService.setPrepareResult(null)
            shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        }
        waitFor("Connected")
        compose.onNodeWithContentDescription("Disconnect").assertIsDisplayed()
        compose.onNodeWithContentDescription("Disconnect").performClick()
        waitFor("Not connected")
    }

    @Test
    fun choosingALocationConnectsThereAndReturnsToConnect() {
        server.addLocation(2, "NL", "Netherlands", "Amsterdam")
        redeemed()
        // Consent is granted up front, so tapping a location connects without a prompt.
        ShadowVpnService.setPrepareResult(null)
        launch()
        waitFor("Not connected")
        compose.onNodeWithText("Locations").performClick()
        waitFor("Amsterdam")
        compose.onNodeWithText("Amsterdam").performClick()
        waitFor("Connected")
        // locationId 2 proves the connection went to the tapped location and not to the first one.
        assertEquals(2, client.snapshot.value.state.locationId)
        compose.onNodeWithContentDescription("Disconnect").assertIsDisplayed()
    }

    @Test
    fun whenNothingAnswersTryStealthConnectsStealthily() {
        redeemed()
        ShadowVpnService.setPrepareResult(null)
        // Both the WireGuard and the AmneziaWG ports of the location stop answering, so every
        // attempt fails.
        server.silentPorts += (frankfurt.wireguardPorts + frankfurt.amneziawgPorts).map { it.localPort }
        launch()
        waitFor("Not connected")
        compose.onNodeWithContentDescription("Connect").performClick()
        waitFor("Can't reach the VPN")
        // Ports answer again, so only the stealth attempt that follows can succeed.
        server.silentPorts.clear()
        compose.onNodeWithText("Try stealth mode").performClick()
        waitFor("Connected")
        // The connection the service reports was made on rung 3.
        assertEquals(3, client.snapshot.value.state.rung)
    }
}
