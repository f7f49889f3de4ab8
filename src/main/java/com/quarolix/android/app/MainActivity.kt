/*
 * Hosts the app's Compose UI and links it to the tunnel service through a TunnelClient bound at
 * creation. onCreate binds the service, holds the first frame until the client reports ready, and
 * passes the UI the client, any pass link from the launching intent and a connect callback. The
 * callback calls client.send directly when VPN consent is already granted; otherwise it stores the
 * choice in pendingLocation and pendingStealth for the consent result. Links arriving later
 * through onNewIntent update the same observed state.
 */
package com.quarolix.android.app

import android.content.Context
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.ViewTreeObserver
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.quarolix.android.app.ui.KoraApp
import com.quarolix.android.tunnel.QuaroLixService
import com.quarolix.api.PassLink

class MainActivity : ComponentActivity() {
    private lateinit var client: TunnelClient
    /**
     * Set only just before the consent prompt launches, so the result callback connects with the
     * user's choice; a null location is passed through unchanged.
     */
    private var pendingLocation: Int? = null
    private var pendingStealth = false
    /**
     * Compose state, so a link set in onNewIntent recomposes KoraApp; null means there is no link
     * to handle.
     */
    private var incomingLink by mutableStateOf<String?>(null)

    // VPN consent prompt; once granted, connects with the choice that was waiting for it
    private val vpnConsent = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            client.send(11, ConnectOptions(pendingLocation, pendingStealth))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Must exist before bindService, which takes its connection.
        client = TunnelClient(applicationContext)
        applicationContext.bindService(
            Intent(applicationContext, QuaroLixService::class.java).setAction("com.quarolix.android.tunnel.IPC"),
            client.connection,
            Context.BIND_AUTO_CREATE,
        )

        // Hold the first frame (keep the splash up) until the client is ready, for at most 1.5 s.
        val content = findViewById<View>(android.R.id.content)!!
        val splashShownAt = SystemClock.uptimeMillis()
        content.viewTreeObserver.addOnPreDrawListener(object :
            ViewTreeObserver.OnPreDrawListener {
            // Returning false cancels this frame and the check runs again before the next one. For
            // example, if the client is still not ready at 1600 ms, 1600 ≥ 1500, so the listener
            // removes itself and drawing proceeds.
            override fun onPreDraw(): Boolean =
                if (!client.ready.value && SystemClock.uptimeMillis() - splashShownAt < 1500) {
                    false
                } else {
                    content.viewTreeObserver.removeOnPreDrawListener(this); true
                }
        })

        // Only data URIs from which PassLink extracts a token are kept, so any other launch URI
        // leaves this null.
        incomingLink = intent?.data?.toString()?.takeIf { PassLink.tokenFrom(it) != null }

        setContent {
            KoraApp(
                client,
                incomingLink,
                // the incoming link has been handled
                { incomingLink = null },
                { location: Int?, stealth: Boolean ->
                    val consent = VpnService.prepare(this@MainActivity)
                    // A null from prepare means consent is already held, so the connect goes out
                    // at once.
                    if (consent == null) client.send(11, ConnectOptions(location, stealth))
                    else { pendingLocation = location; pendingStealth = stealth; vpnConsent.launch(consent) }
                },
            )
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A non-link intent leaves the current link untouched rather than clearing it.
        intent.data?.toString()?.takeIf { PassLink.tokenFrom(it) != null }?.let { incomingLink = it }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, including returns from the background.
        client.send(13, null)
    }

    override fun onDestroy() {
        // Code 2 is sent only while a service binder is held. unbindService throws if the service
        // is not bound, so runCatching keeps that from aborting onDestroy.
        if (client.service != null) client.send(2, null)
        runCatching { client.context.unbindService(client.connection) }
        client.service = null
        super.onDestroy()
    }
}
