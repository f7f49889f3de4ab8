package com.quarolix.android.tunnel

import com.quarolix.api.ApiException
import com.quarolix.api.PassLink
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

private suspend fun TunnelRuntime.redeem(link: String, deviceName: String) {
    val token = PassLink.tokenFrom(link)
    if (token == null) {
        fail("bad_link", "That is not a pass link.")
        return
    }
    // The lock serializes API work, so two redeems cannot save bundles over each other.
    apiLock.withLock {
        working("redeeming")
        try {
            // With no saved bundle or an empty host list, the built-in default host is the only
            // host tried.
            val hosts = store.bundle?.apiHosts.orEmpty().ifEmpty { listOf("api.lumen.example") }
            val redeem = withContext(Dispatchers.IO) {
                KoraApi.redeemPass(
                    apiHosts = hosts,
                    passToken = token,
                )
            }
            diagnostics.note("redeemed pass ${redeem.pass.publicId} (${redeem.pass.status})")
            // An empty host list in the reply keeps the hosts used for this request, so the saved
            // bundle always has at least one host.
            val apiHosts = redeem.apiHosts.ifEmpty { hosts }
            store.save(StoredBundle(
                passToken = token,
                deviceName = deviceName.ifBlank { "Android phone" },
                pass = redeem.pass,
                updatedAtMillis = System.currentTimeMillis(),
                alternateUdpPorts = redeem.alternateUdpPorts,
                policyPayload = redeem.policy,
                apiHosts = apiHosts,
            ))
            // The bundle is saved before provisioning, so a failure while provisioning still
            // leaves the redeemed pass stored.
            busy = "provisioning"; rebuild()
            provisionLocked()
            error = null
            rebuild()
        } catch (e: ApiException) {
            fail(e.code, e.message ?: e.code)
        } catch (e: IOException) {
            fail("unreachable", "Could not reach Lumen. Check your connection and try again.")
        } finally {
            working(null)
        }
    }
}
