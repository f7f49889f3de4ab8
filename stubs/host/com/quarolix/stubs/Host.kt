/*
 * The host side of a run, standing in for what the Android system and this machine do for the app:
 * the device keystore, trusting the API stand-in's certificate, binding the VPN service as the
 * system binds it, and the API stand-in itself at the app's default API host.
 */
package com.quarolix.stubs

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.quarolix.android.BuildConfig
import com.quarolix.android.app.TunnelClient
import com.quarolix.android.tunnel.QuaroLixService
import com.quarolix.android.tunnel.TunnelRuntime
import com.quarolix.android.tunnel.ipc.Snapshot
import javax.net.ssl.HttpsURLConnection
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

object Host {
    /** Starts the API stand-in at BuildConfig.DEFAULT_API_BASE, with the keystore and the trust the app needs. */
    fun start(): ApiServer {
        AndroidKeyStoreStandIn.install()
        HttpsURLConnection.setDefaultSSLSocketFactory(ApiServer.clientTls.socketFactory)
        return ApiServer.start(BuildConfig.DEFAULT_API_BASE)
    }

    /** Creates the VPN service and answers binds to it with its binder, as the system does. */
    fun createService(app: Application): ServiceController<QuaroLixService> {
        val controller = Robolectric.buildService(QuaroLixService::class.java).create()
        val binder = controller.get().onBind(Intent(app, QuaroLixService::class.java).setAction("com.quarolix.android.tunnel.IPC"))
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, QuaroLixService::class.java), binder)
        return controller
    }

    /** Runs the main looper until [client]'s snapshot meets [condition]; fails after [timeoutMs]. */
    fun await(client: TunnelClient, timeoutMs: Long = 10_000, condition: (Snapshot) -> Boolean): Snapshot {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val snapshot = client.snapshot.value
            if (condition(snapshot)) return snapshot
            check(System.currentTimeMillis() < end) { "timed out; last snapshot: $snapshot" }
            Thread.sleep(20)
        }
    }

    /** Takes the tunnel down, ends the service and its runtime, and stops [server]. */
    fun stop(service: ServiceController<QuaroLixService>, server: ApiServer) {
        val runtime = service.get().runtime
        runBlocking { runtime.ladder.disconnect() }
        runtime.scope.cancel()
        service.destroy()
        // The runtime is a process-wide singleton; the next run starts a process of its own.
        TunnelRuntime::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        server.stop()
    }
}
