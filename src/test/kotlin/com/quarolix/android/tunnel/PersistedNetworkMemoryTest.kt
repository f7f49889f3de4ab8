/*
 * Checks PersistedNetworkMemory, which keeps one rung per location and network inside the stored
 * bundle. Lookups are per network, and entries expire after Budgets().memoryTtlMs. A new instance
 * over the same BundleStore sees what an earlier one remembered or forgot.
 */
package com.quarolix.android.tunnel

import androidx.test.core.app.ApplicationProvider
import com.quarolix.api.ApiPass
import com.quarolix.ladder.Budgets
import com.quarolix.stubs.AndroidKeyStoreStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PersistedNetworkMemoryTest {
    private lateinit var store: BundleStore
    /**
     * A fixed clock, handed to each instance as its time source.
     */
    private val now = 1_000L

    @Before
    fun storeWithABundle() {
        AndroidKeyStoreStandIn.install()
        store = BundleStore(SecretStore(ApplicationProvider.getApplicationContext()))
        // A bundle is saved first, because the memory lives inside it.
        store.save(StoredBundle("token", "phone", ApiPass("pass"), passSyncedAtMs = 0))
    }

    @Test
    fun remembersPerNetworkUntilExpiryAndAcrossARestart() {
        val memory = PersistedNetworkMemory(store) { now }
        memory.remember(7, 2, now, "net-a")
        assertEquals(2, memory.rungFor(7, now, "net-a"))
        assertNull(memory.rungFor(7, now, "net-b"))
        assertEquals(2, PersistedNetworkMemory(store) { now }.rungFor(7, now, "net-a"))

        // At exactly now plus the TTL an entry already counts as expired, for both rungFor and
        // highestRungOn.
        val expired = now + Budgets().memoryTtlMs
        assertNull(memory.rungFor(7, expired, "net-a"))
        assertNull(memory.highestRungOn(expired, "net-a"))
    }

    @Test
    fun forgetsOnlyThatLocationOnThatNetwork() {
        val memory = PersistedNetworkMemory(store) { now }
        memory.remember(7, 2, now, "net-a")
        memory.remember(8, 3, now, "net-a")
        memory.remember(7, 1, now, "net-b")
        // Forgetting location 7 on net-a leaves location 8 on net-a and location 7 on net-b in
        // place.
        memory.forget(7, "net-a")

        val restarted = PersistedNetworkMemory(store) { now }
        assertNull(restarted.rungFor(7, now, "net-a"))
        assertEquals(3, restarted.rungFor(8, now, "net-a"))
        assertEquals(1, restarted.rungFor(7, now, "net-b"))
        // With location 7 gone from net-a, the highest rung left there is location 8's rung 3.
        assertEquals(3, restarted.highestRungOn(now, "net-a"))
    }
}
