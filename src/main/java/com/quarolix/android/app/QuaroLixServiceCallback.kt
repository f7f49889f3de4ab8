/*
 * Routes incoming Messenger messages to the tunnel service by their what code. It adds or removes
 * reply clients, connects, and launches runtime-scope coroutines for disconnect, redeem, refresh
 * and device revocation. Other codes forget the pass, rebuild, clear the error, or open a renewal
 * link in a browser. Unknown codes are ignored, and every message is reported as handled.
 */
package com.quarolix.android.app

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Message

import com.quarolix.android.tunnel.QuaroLixService
import com.quarolix.android.tunnel.refresh
import kotlinx.coroutines.launch

class QuaroLixServiceCallback(private val service: QuaroLixService) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        val b = msg.data
        when (msg.what) {
            1 -> msg.replyTo?.let {
                service.clients += it
                // A newly registered client gets the current snapshot right away instead of
                // waiting for the next change.
                QuaroLixService.send(it, service.runtime.snapshot.value)
            }
            2 -> msg.replyTo?.let { service.clients -= it }
            11 -> {
                val id = b.getInt("location_id", 0)
                // An id of 0 means no location and matches ConnectOptions, so a 0 id connects with
                // null.
                service.runtime.connect(id.takeIf { it != 0 }, b.getBoolean("force_stealth", false))
            }
            12 -> service.runtime.scope.launch { service.runtime.ladder.disconnect() }
            10 -> service.runtime.scope.launch { service.runtime.redeem(b.getString("link").orEmpty(), b.getString("device_name").orEmpty()) }
            13 -> service.runtime.scope.launch { service.runtime.refresh() }
            14 -> service.runtime.scope.launch { service.runtime.revokeDevice(b.getLong("device_id")) }
            15 -> service.runtime.forgetPass()
            16 -> service.runtime.rebuild()
            17 -> { service.runtime.error = null; service.runtime.rebuild() }
            18 -> service.runtime.store.bundle?.let {
                val url = "https://tunnel-service.example/r/${it.token}#renew"
                runCatching {
                    service.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            }
        }
        return true
    }
}
