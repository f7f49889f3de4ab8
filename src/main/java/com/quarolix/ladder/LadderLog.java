package com.quarolix.ladder;

/**
 * Receives log entries one at a time; Companion points at the shared companion instance.
 */
public interface LadderLog {
    public static final LadderLog$Companion Companion = LadderLog$Companion.$$INSTANCE;

    void record(LogEntry entry);
}
