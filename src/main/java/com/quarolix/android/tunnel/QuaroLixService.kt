package com.quarolix.android.tunnel

import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import com.quarolix.android.app.QuaroLixServiceCallback
import com.quarolix.android.tunnel.ipc.Snapshot
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import org.amnezia.awg.backend.GoBackend

/**
 * The VpnService hosting the AmneziaWG backend. Bound UI clients register over
 * [messenger] and receive every [Snapshot] of the runtime.
 */
class QuaroLixService : GoBackend.VpnService() {

    val clients = ArrayList<Messenger>()
    lateinit var runtime: TunnelRuntime
    private lateinit var pushing: Job

    /**
     * Runs on the main looper, so client registration is serialized on the main thread.
     */
    val handler = Handler(Looper.getMainLooper(), QuaroLixServiceCallback(this))
    val messenger = Messenger(handler)

    /** System VPN binds get the platform binder; any other caller gets [messenger]. */
    override fun onBind(intent: Intent?): IBinder? {
        // Binds from the system carry SERVICE_INTERFACE and must get the VpnService binder;
        // answering them with the messenger would break the tunnel.
        return if (intent?.action == VpnService.SERVICE_INTERFACE) super.onBind(intent) else messenger.binder
    }

    override fun onCreate() {
        // Registers this service with GoBackend before the runtime is obtained.
        super.onCreate()
        runtime = TunnelRuntime.get(applicationContext)
        // Push every snapshot to the bound clients, dropping those that are gone.
        pushing = runtime.snapshot.onEach { snap -> clients.removeAll { !send(it, snap) } }.launchIn(runtime.scope)
    }

    override fun onDestroy() {
        // The runtime's scope outlives this service, so its push stops here.
        pushing.cancel()
        super.onDestroy()
    }

    override fun onRevoke() {
        // VPN permission was revoked: tear the tunnel down through the ladder.
        runtime.scope.launch { runtime.ladder.disconnect() }
        super.onRevoke()
    }

    internal companion object {
        /** Sends [snapshot] as JSON to [messenger]; false when the client is gone. */
        fun send(messenger: Messenger, snapshot: Snapshot): Boolean {
            return try {
                // Snapshots go out with what 100; clients must match this code to pick them up.
                val message = Message.obtain(null, 100)
                message.data = Bundle().apply {
                    putString("json", Snapshot.json.encodeToString(Snapshot.serializer(), snapshot))
                }
                messenger.send(message)
                true
            } catch (e: RemoteException) {
                false
            }
        }
    }
}
