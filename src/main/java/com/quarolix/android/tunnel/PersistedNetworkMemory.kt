package com.quarolix.android.tunnel

import com.quarolix.ladder.InMemoryNetworkMemory
import com.quarolix.ladder.MemoryEntry

/** Network memory that survives process death, backed by the bundle
 * store instead of living only in memory. */
class PersistedNetworkMemory(val store: BundleStore, val nowMs: () -> Long) {
    val inner = InMemoryNetworkMemory().also { memory ->
        val priorMemory = store.bundle?.memory.orEmpty()
        // Rebuild the in-memory map from the stored entries.
        memory.restore(priorMemory.map { MemoryEntry(locationId = it.locationId, rung = it.rung, atMs = it.atMs, network = it.network) })
    }

    fun rungFor(locationId: Int, nowMs: Long, network: String): Int? = inner.rungFor(locationId, nowMs, network)

    /** Remembers the rung that worked for [locationId] on [network], and persists. */
    fun remember(locationId: Int, rung: Int, atMs: Long, network: String) {
        inner.remember(locationId, rung, atMs, network)
        persist()
    }

    /** Forgets the rung remembered for [locationId] on [network], and persists. */
    fun forget(locationId: Int, network: String) {
        inner.forget(locationId, network)
        persist()
    }

    /**
     * An entry counts only if it is on this network and younger than the inner ttl; this returns
     * null when none qualify.
     */
    fun highestRungOn(nowMs: Long, network: String): Int? =
        inner.entries.values.filter { it.network == network && nowMs - it.atMs < inner.ttlMs }
            .maxOfOrNull { it.rung }

    /** Write-through: persist the current unexpired memory into the
     * stored bundle. */
    fun persist() {
        // The clock is read once, so every entry in this pass is judged against the same instant.
        val now = nowMs()
        val survivors = inner.entries.values
            .filter { now - it.atMs < inner.ttlMs }
            .map { StoredMemoryEntry(locationId = it.locationId, rung = it.rung, atMs = it.atMs, network = it.network) }
        // Locking on the store keeps the read of the current bundle and the save together.
        synchronized(store) {
            // Only on an existing bundle.
            store.bundle?.let { store.save(it.copy(memory = survivors)) }
        }
    }
}
