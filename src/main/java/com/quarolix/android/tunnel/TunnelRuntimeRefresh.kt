package com.quarolix.android.tunnel

import com.quarolix.api.ApiException
import com.quarolix.ladder.LadderState
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Fetches a fresh pass. If the location catalog's shape (its locations and transports) has changed,
 * provisions again as well. Holds [apiLock] for the whole refresh.
 */
internal suspend fun TunnelRuntime.refresh() {
    // Without a stored bundle there is nothing to refresh, so the lock is never taken.
    val bundle = store.bundle ?: return
    apiLock.withLock {
        working("refreshing")
        try {
            val fresh = withContext(Dispatchers.IO) { api().pass(bundle.token) }
            // The fresh pass replaces the stored one, so its status, time left and renewable flag
            // stay current.
            store.update {
                it.copy(
                    pass = fresh.pass, passSyncedAtMs = System.currentTimeMillis(),
                    apiHosts = fresh.apiHosts.ifEmpty { it.apiHosts },
                    alternateUdpPorts = fresh.alternateUdpPorts, policy = fresh.policy,
                )
            }
            // Sorting the kinds makes the key order-independent: location 7 with ["wg","ovpn"] and
            // ["ovpn","wg"] both give "7:ovpn,wg".
            fun shape(id: Int, kinds: List<String>) = "$id:" + kinds.sorted().joinToString(",")
            // Compare the location ids and their transports, so a location gaining or losing a transport
            // also counts as a change.
            val before = bundle.provision?.locations?.map { loc ->
                shape(loc.id, loc.transports.map { t -> t.kind })
            }?.toSet() ?: emptySet()
            val after = fresh.pass.locations.map { loc ->
                shape(loc.id, loc.transports.map { t -> t.kind })
            }.toSet()
            // A bundle with no provision always counts as changed, even when both sets are empty,
            // so the first refresh after a missing provision always provisions.
            val catalogMatches = before == after && bundle.provision != null
            if (!catalogMatches) { diagnostics.note("locations or transports changed (${before.size} → ${after.size}); provisioning again"); provisionLocked() }
            loadDevices()
            // Reads store.bundle again, since provisionLocked may have replaced the provision read
            // earlier.
            store.bundle?.provision?.locations?.let { locations ->
                resolveEndpoints(locations)
                // RTT is measured only while the ladder is idle.
                if (ladder.state.value == LadderState.Idle) measureRtt(locations)
            }
            error = null
            rebuild()
        } catch (error: ApiException) {
            // An expired or revoked pass marks the bundle untrusted before the failure is
            // reported.
            if (error.code == "pass_expired" || error.code == "pass_revoked") {
                store.update { it.copy(trusted = false) }
            }
            fail(error.code, error.message ?: error.code)
        } catch (error: IOException) {
            // A failed refresh keeps the cached pass; say so in the log.
            diagnostics.note("refresh: unreachable (${error.javaClass.simpleName}); showing cached pass")
        } finally {
            // Clears the working state on every path, including the rethrowing ones.
            working(null)
        }
    }
}
