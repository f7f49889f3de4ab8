/*
 * Robolectric tests of the pass, devices, about, diagnostics, licences and scan screens, run
 * against the stub server and the tunnel service from ServiceHarness. Most tests start from a
 * redeemed pass, launch MainActivity and move through tabs by tapping text or content
 * descriptions, waiting up to 15 seconds for each screen. Assertions check both the screen and the
 * side effects: server devices, the runtime store, the client snapshot and the activities started
 * by the app or by the service.
 */
package com.quarolix.android.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.quarolix.android.tunnel.ServiceHarness
import com.quarolix.stubs.Host
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowVpnService

/** Pass, devices, forget, renew, about, diagnostics, licences and scan, used as a user uses them. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w393dp-h851dp")
class PassScreensUiTest : ServiceHarness() {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * Every test launches, so close always finds a scenario to close.
     */
    private lateinit var scenario: ActivityScenario<MainActivity>

    @Before
    fun catalogue() {
        server.addLocation(1, "DE", "Germany", "Frankfurt")
    }

    @After
    fun close() = scenario.close()

    private fun launch() {
        scenario = ActivityScenario.launch(Intent(app, MainActivity::class.java))
    }

    /**
     * With substring set, a node matches when its text or content description contains the given
     * string.
     */
    private fun has(text: String, substring: Boolean = false) = hasText(text, substring) or hasContentDescription(text, substring)

    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(15_000) { compose.onAllNodes(has(text, substring)).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The counterpart of waitFor: it returns once no node shows the text at all.
     */
    private fun waitUntilGone(text: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(has(text)).fetchSemanticsNodes().isEmpty() }

    /** Launches with a redeemed pass and opens the Pass tab. */
    private fun passTab() {
        // The pass is redeemed before launch, so the app opens on the main screen instead of on
        // redeem.
        redeemed()
        launch()
        waitFor("Not connected")
        compose.onNodeWithText("Pass").performClick()
        // The Devices heading shows that the Pass tab has loaded.
        waitFor("Devices")
    }

    private fun about() {
        // About is reached from a content-described control on the main screen, and Diagnostics
        // marks the about screen as open.
        launch()
        waitFor("About")
        compose.onNodeWithContentDescription("About").performClick()
        waitFor("Diagnostics")
    }

    @Test
    fun timeLeftIsShownAndCountsDown() {
        passTab()
        // Matches by shape, such as "3d 04:05:06", because the value itself changes between reads.
        val countdown = SemanticsMatcher("a countdown") { node ->
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { Regex("""\d+d \d\d:\d\d:\d\d""").matches(it.text) }
        }
        // single() also asserts that exactly one countdown is on screen.
        fun shown() = compose.onAllNodes(countdown).fetchSemanticsNodes().single().config[SemanticsProperties.Text].first().text
        val first = shown()
        // Both real time and the compose clock move by about a second, so the shown text must
        // change whichever one the countdown follows.
        Thread.sleep(1_100)
        compose.mainClock.advanceTimeBy(1_000)
        assertNotEquals(first, shown())
    }

    @Test
    fun buyAgainRenewsARenewablePassThroughTheService() {
        passTab()
        compose.onNodeWithText("Buy again").performClick()
        // The service opens the renew page.
        Host.await(client) { shadowOf(service.get()).peekNextStartedActivity() != null }
        // The renew target is the pass link with a renew fragment appended.
        assertEquals("https://tunnel-service.example/r/$TOKEN#renew", shadowOf(service.get()).nextStartedActivity.dataString)
    }

    @Test
    fun removingAnotherDeviceTakesItOffTheList() {
        // Registers a second device with a 32-byte key filled with 7s.
        val tablet = server.addDevice(pass, "Tablet", ByteArray(32) { 7 })
        passTab()
        waitFor("Tablet")
        // onNodeWithText needs exactly one match, so only the other device may offer Remove.
        compose.onNodeWithText("Remove").performClick()
        waitUntilGone("Tablet")
        // The server marks the removed device as revoked.
        assertTrue(tablet.revoked)
    }

    @Test
    fun aFailedDeviceListCanBeLoadedAgain() {
        redeemed()
        // The list failed to load earlier, and the API can't be reached now.
        runtime.store.update { it.copy(devices = emptyList()) }
        server.setOnline(false)
        launch()
        waitFor("Not connected")
        compose.onNodeWithText("Pass").performClick()
        waitFor("Couldn't load devices")
        server.setOnline(true)
        compose.onNodeWithContentDescription("Try again").performClick()
        // The redeemed device's name shows up once the reload succeeds.
        waitFor("Pixel")
    }

    @Test
    fun forgettingThePassGoesBackToRedeem() {
        passTab()
        compose.onNodeWithText("Forget this pass").performClick()
        waitFor("Redeem your pass")
        // The service drops the pass as well as the UI, and the stored bundle is cleared.
        Host.await(client) { it.pass == null }
        assertNull(runtime.store.bundle)
    }

    @Test
    fun aboutOpensTheSystemVpnSettings() {
        redeemed()
        about()
        compose.onNodeWithText("Block connections without VPN").performClick()
        // The system VPN settings screen is started from the application context.
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }

    @Test
    fun diagnosticsShowTheLadder() {
        redeemed()
        ShadowVpnService.setPrepareResult(null)
        // Connects through the service client directly, without the UI, and then waits for the
        // connected state.
        client.send(11, ConnectOptions(null, false))
        Host.await(client) { it.state.kind == "connected" }
        about()
        compose.onNodeWithText("Diagnostics").performClick()
        // A substring match, because the diagnostics line carries more than this part: location 1,
        // rung 1, on the location's first WireGuard port.
        waitFor("loc=1 rung=1 port=${server.locations.single().wireguardPorts.first().localPort} connected to Frankfurt", substring = true)
    }

    @Test
    fun aLicenceShowsItsText() {
        redeemed()
        about()
        compose.onNodeWithText("Open-source licences").performClick()
        waitFor("AmneziaWG (Go)")
        compose.onNodeWithText("AmneziaWG (Go)").performClick()
        // The licence text is checked only by a substring of its wording.
        waitFor("Permission is hereby granted", substring = true)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aPickedPictureOfAPassCodeRedeems() {
        val link = "https://tunnel-service.example/r/$TOKEN"
        val matrix = QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300)
        val picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)
        // Each module of the 300 by 300 matrix becomes a black or white pixel.
        for (x in 0 until 300) for (y in 0 until 300) picture.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        // Written as a lossless PNG to the cache directory, so its file URI can be handed back as
        // the picked picture.
        val file = File(app.cacheDir, "pass.png").apply { outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) } }

        launch()
        waitFor("Scan QR code")
        compose.onNodeWithText("Scan QR code").performClick()
        waitFor("Choose a picture")
        compose.onNodeWithText("Choose a picture").performClick()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            // The picture-picker request is answered with the file's URI.
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        }
        // Reaching the main screen with no tap on Redeem shows that a scanned code is submitted
        // directly and registers one device.
        waitFor("Not connected")
        assertEquals(1, pass.devices.size)
    }
}
