package com.quarolix.ladder;

import androidx.compose.foundation.gestures.Orientation;
import androidx.compose.ui.geometry.Offset;
import androidx.compose.ui.input.pointer.PointerInputChange;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;

/**
 * The two fields change meaning by constructor. With no arguments, entries is a map and ttlMs is a
 * TTL. With (long, Orientation), entries is the orientation or null, and ttlMs is a packed
 * accumulated offset.
 */
public final class InMemoryNetworkMemory {
    public final Serializable entries;
    public long ttlMs;

    public InMemoryNetworkMemory() {
        Budgets defaultBudgets = new Budgets();
        this.entries = new LinkedHashMap();
        this.ttlMs = defaultBudgets.memoryTtlMs;
    }

    /**
     * Adds the pointer's movement to the running offset. Until its length reaches the threshold,
     * it returns Offset.Unspecified. After that, it returns the offset minus the threshold.
     */
    public final long addPointerInputChange_dBAh8RU(PointerInputChange pointerInputChange, float threshold) {
        long delta = Offset.minus_MK_Hz9U(pointerInputChange.position, pointerInputChange.previousPosition);
        long total = Offset.plus_MK_Hz9U(this.ttlMs, delta);
        this.ttlMs = total;
        // With no orientation, this measures the Euclidean distance; otherwise it uses only the
        // main-axis component.
        float distance = ((Orientation) this.entries) == null ? Offset.getDistance_impl(total) : Math.abs(mainAxis_k_4lQ0M(total));
        // Written as a negation, so a NaN distance also returns Unspecified.
        if (!(distance >= threshold)) {
            // Packed Offset.Unspecified
            return 9205357640488583168L;
        }
        if (((Orientation) this.entries) == null) {
            long offset = this.ttlMs;
            float length = Offset.getDistance_impl(offset);
            // Divides by the length to get a unit direction, so the threshold is removed along the
            // drag direction.
            float unitX = Float.intBitsToFloat((int) (offset >> 32)) / length;
            float unitY = Float.intBitsToFloat((int) (offset & 4294967295L)) / length;
            long packedX = (long) Float.floatToRawIntBits(unitX) << 32;
            return Offset.minus_MK_Hz9U(this.ttlMs, Offset.times_tuRUvjQ(packedX | (Float.floatToRawIntBits(unitY) & 4294967295L), threshold));
        }
        // Subtracts the threshold toward zero on the main axis and keeps the cross axis. For
        // example, horizontal x = -30 with a threshold of 10 gives x = -20.
        float step = threshold * Math.signum(mainAxis_k_4lQ0M(this.ttlMs));
        float remaining = mainAxis_k_4lQ0M(this.ttlMs) - step;
        long offset = this.ttlMs;
        if (((Orientation) this.entries) == Orientation.Horizontal) {
            return ((long) Float.floatToRawIntBits(remaining) << 32) | (Float.floatToRawIntBits(Float.intBitsToFloat((int) (offset & 4294967295L))) & 4294967295L);
        }
        return ((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (offset >> 32))) << 32) | (Float.floatToRawIntBits(remaining) & 4294967295L);
    }

    /**
     * Returns the high 32 bits (x) when horizontal; otherwise it returns the low 32 bits (y).
     */
    public final float mainAxis_k_4lQ0M(long offset) {
        return Float.intBitsToFloat((int) (((Orientation) this.entries) == Orientation.Horizontal ? offset >> 32 : offset & 4294967295L));
    }

    /**
     * Works only on an instance built with no arguments, since it needs entries to be a map.
     * Entries are keyed by (name, index), so a repeat overwrites the earlier entry.
     */
    public void remember(int index, int value, long time, String name) {
        Map map = (LinkedHashMap) this.entries;
        map.put(new Pair(name, index), new MemoryEntry(index, value, time, name));
    }

    public InMemoryNetworkMemory(long ttlMs, Orientation orientation) {
        this.entries = orientation;
        this.ttlMs = ttlMs;
    }
}
