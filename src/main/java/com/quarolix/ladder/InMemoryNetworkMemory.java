package com.quarolix.ladder;

import java.util.LinkedHashMap;
import java.util.List;

import kotlin.Pair;

/**
 * The rung that worked per (network, location), kept in memory; an entry older than ttlMs stops
 * counting.
 */
public final class InMemoryNetworkMemory {
    public final LinkedHashMap<Pair<String, Integer>, MemoryEntry> entries;
    public final long ttlMs;

    public InMemoryNetworkMemory() {
        this.entries = new LinkedHashMap<>();
        this.ttlMs = new Budgets().getMemoryTtlMs();
    }

    /**
     * Entries are keyed by (network, locationId), so a repeat overwrites the earlier entry.
     */
    public void remember(int locationId, int rung, long atMs, String network) {
        entries.put(new Pair<>(network, locationId), new MemoryEntry(locationId, rung, atMs, network));
    }

    /** The rung remembered for the location on the network, or null when none or expired. */
    public Integer rungFor(int locationId, long nowMs, String network) {
        MemoryEntry entry = entries.get(new Pair<>(network, locationId));
        return entry != null && nowMs - entry.getAtMs() < ttlMs ? entry.getRung() : null;
    }

    public void forget(int locationId, String network) {
        entries.remove(new Pair<>(network, locationId));
    }

    /** Puts back entries read from storage. */
    public void restore(List<MemoryEntry> restored) {
        for (MemoryEntry entry : restored) {
            remember(entry.getLocationId(), entry.getRung(), entry.getAtMs(), entry.getNetwork());
        }
    }
}
