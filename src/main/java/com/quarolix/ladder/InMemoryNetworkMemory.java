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
        Budgets defaultBudgets = new Budgets();
        this.entries = new LinkedHashMap<>();
        this.ttlMs = defaultBudgets.getMemoryTtlMs();
    }

    /**
     * Entries are keyed by (name, index), so a repeat overwrites the earlier entry.
     */
    public void remember(int index, int value, long time, String name) {
        entries.put(new Pair<>(name, index), new MemoryEntry(index, value, time, name));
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
