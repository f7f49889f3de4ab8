package com.quarolix.android.tunnel

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.quarolix.android.app.TunnelClient
import com.quarolix.android.tunnel.ipc.Snapshot
import com.quarolix.stubs.ApiServer
import com.quarolix.stubs.Host
import org.junit.After
import org.junit.Before

/** The service as the system runs it, a client bound to it as the UI binds it, and the API stand-in with one pass. */
abstract class ServiceHarness {
    protected val app: Application = ApplicationProvider.getApplicationContext()
    protected lateinit var server: ApiServer
    protected lateinit var pass: ApiServer.Pass
    protected lateinit var service: org.robolectric.android.controller.ServiceController<QuaroLixService>
    protected lateinit var client: TunnelClient

    @Before
    fun startHost() {
        server = Host.start()
        pass = server.addPass(TOKEN)
        service = Host.createService(app)
        client = TunnelClient(app)
        // Binds with the IPC action. The wait below holds every test back until the client reports
        // ready.
        app.bindService(Intent(app, QuaroLixService::class.java).setAction("com.quarolix.android.tunnel.IPC"), client.connection, Context.BIND_AUTO_CREATE)
        Host.await(client) { client.ready.value }
    }

    @After
    fun stopHost() = Host.stop(service, server)

    /**
     * Read through the controller on each use, so it refers to the controller's current service
     * instance.
     */
    protected val runtime get() = service.get().runtime

    protected fun redeem(link: String = "https://tunnel-service.example/r/$TOKEN") {
        client.send(10) { it.putString("link", link); it.putString("device_name", "Pixel") }
    }

    /**
     * Waits for a pass, no busy job and at least one device, which together show that redeem and
     * provisioning have finished.
     */
    protected fun redeemed(): Snapshot {
        redeem()
        return Host.await(client) { it.pass != null && it.busy == null && it.devices.isNotEmpty() }
    }

    protected companion object {
        const val TOKEN = "PassToken0123456789abcdef"
    }
}
