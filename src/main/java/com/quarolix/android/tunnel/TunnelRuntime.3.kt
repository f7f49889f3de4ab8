package com.quarolix.android.tunnel

import com.quarolix.api.ApiException
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class TunnelRuntime {

    /** Unlinks one of this account's devices and stores the device counts the server reports back. */
    suspend fun revokeDevice(id: Long) {
        // With no stored bundle there is nothing to authenticate the request, so the call returns
        // without taking the lock or changing state.
        val bundle = store.bundle ?: return
        // Holding apiLock serializes this request with other API calls made under the same lock.
        apiLock.withLock {
            working("removing device")
            try {
                try {
                    val r = withContext(Dispatchers.IO) { revokeRequest(bundle, id) }
                    // The server's counts replace the stored ones.
                    store.update { it.copy(
                        devicesAllowed       = r.devicesAllowed,
                        devicesUsed          = r.devicesUsed,
                        staleDevicesRemoved  = r.staleDevicesRemoved.toLong(),
                    ) }
                    diagnostics.note("removed device $id (${r.devicesUsed} of ${r.devicesAllowed})")
                    error = null
                    rebuild()
                } catch (e: ApiException) {
                    fail(e.code, e.message ?: e.code)
                } catch (e: IOException) {
                    fail("unreachable", "Could not reach Kora VPN.")
                }
            } catch (e: Throwable) {
                // Clear the busy state before letting any other failure escape.
                working(null)
                throw e
            }
            // Reached after success or a handled ApiException or IOException; only other
            // throwables skip this.
            busy = null
            rebuild()
        }
    }
}
