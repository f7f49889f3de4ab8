/*
 * Times a TCP connect to port 443 on each location's endpoint, with all probes running
 * concurrently on the IO dispatcher. measure waits for every probe, then returns milliseconds per
 * location, leaving out locations whose probe failed.
 */
package com.quarolix.android.tunnel

import com.quarolix.api.ApiProvisionedLocation
import java.net.ConnectException
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

class RttRanker {
    /**
     * An empty list yields an empty map, and duplicate locations collapse into one key.
     */
    suspend fun measure(locations: List<ApiProvisionedLocation>): Map<ApiProvisionedLocation, Long> = coroutineScope {
        locations
            .map { location ->
                async(Dispatchers.IO) {
                    location to measureOne(location)
                }
            }
            .map { it.await() }
            .filter { it.second != null }
            .associate { (location, rttMs) -> location to rttMs!! }
    }

    private suspend fun measureOne(location: ApiProvisionedLocation): Long? {
        val endpointIp = location.endpointIp
            ?: location.endpoint.substringBeforeLast(':')
        val started = System.nanoTime()
        return try {
            Socket().use { sock ->
                sock.connect(InetSocketAddress(endpointIp, PROBE_PORT), CONNECT_TIMEOUT_MS)
            }
            (System.nanoTime() - started) / 1_000_000
        } catch (_: ConnectException) {
            // A refused connection still completed a round trip to the host.
            (System.nanoTime() - started) / 1_000_000
        } catch (_: Exception) {
            // Timeouts after 1500 ms and other errors give null, so the location is left out of
            // the result.
            null
        }
    }

    companion object {
        private const val PROBE_PORT = 443
        private const val CONNECT_TIMEOUT_MS = 1500
    }
}
