/*
 * The start: runs the app in its host, Robolectric, against the stand-ins — the API stand-in on
 * loopback with one pass, the keystore stand-in, the VPN service bound as the system binds it — and
 * launches MainActivity as the launcher does. It writes what the screen shows to target/start.png,
 * prints the UI tree, and prints the pass link to redeem. See the README for the command.
 */
package com.quarolix.stubs

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.quarolix.android.app.MainActivity
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-xhdpi")
class Start {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val server = Host.start()
        server.addLocation(1, "DE", "Germany", "Frankfurt")
        server.addLocation(2, "NL", "Netherlands", "Amsterdam")
        server.addPass("StartPass0123456789abcd")
        val service = Host.createService(app)
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainActivity::class.java)
        ActivityScenario.launch<MainActivity>(launch).use { scenario ->
            compose.waitUntil(10_000) { runCatching { compose.onRoot().fetchSemanticsNode().children.isNotEmpty() }.getOrDefault(false) }
            compose.waitForIdle()
            scenario.onActivity { activity ->
                val root = activity.window.decorView
                val screen = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
                root.draw(Canvas(screen))
                File("target").mkdirs()
                File("target/start.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println(compose.onRoot().printToString())
            println("What the screen shows: target/start.png")
            println("A pass to redeem: https://tunnel-service.example/r/StartPass0123456789abcd")
        }
        Host.stop(service, server)
    }
}
