package com.quarolix.android.app

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import android.os.RemoteException

import com.quarolix.android.tunnel.ipc.Snapshot

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Activity-side client of the tunnel service: queues messages until it is bound,
 * and republishes its Snapshot as state flows.
 */
class TunnelClient(internal val context: Context) {
    private val _snapshot = MutableStateFlow(Snapshot())
    val snapshot: StateFlow<Snapshot> get() = _snapshot

    /** True once the first Snapshot from the tunnel has arrived. */
    private val _ready = MutableStateFlow(false)
    val ready: StateFlow<Boolean> get() = _ready

    internal var service: Messenger? = null
    /**
     * Messages built while unbound wait here in order and are sent after registration on the next
     * connect.
     */
    private val pending = ArrayList<Message>()

    /**
     * Replies are handled on the main looper, so flow updates happen on the main thread.
     */
    private val incoming = Messenger(Handler(Looper.getMainLooper()) { msg ->
        // 100: snapshot update carrying its JSON under "json"
        if (msg.what == 100) {
            msg.data.getString("json")?.let {
                // The snapshot is replaced before ready is set, so a collector seeing ready true
                // finds the decoded snapshot.
                _snapshot.value = Snapshot.json.decodeFromString(Snapshot.serializer(), it)
                _ready.value = true
            }
        }
        true
    })

    internal val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName, binder: IBinder) {
            service = Messenger(binder)
            // Register, then flush anything queued while we were disconnected.
            send(1)
            // Copying then clearing lets the queue be refilled during delivery without changing
            // the list being iterated.
            val queued = pending.toList()
            pending.clear()
            queued.forEach { deliver(it) }
        }
        override fun onServiceDisconnected(name: ComponentName) { service = null }
    }

    fun send(what: Int, data: ((Bundle) -> Unit)? = null) {
        val msg = Message.obtain(null, what)
        msg.replyTo = incoming
        data?.let { msg.data = Bundle().apply(it) }
        // Unregister (2) is never queued while unbound.
        if (service == null && what != 2) pending.add(msg)
        else deliver(msg)
    }

    private fun deliver(msg: Message) {
        // A failed send marks the service unbound, so later messages are queued instead of lost.
        try { service?.send(msg) } catch (_: RemoteException) { service = null }
    }
}
