/*
 * Single shared companion instance for LadderLog, with no members of its own.
 */
package com.quarolix.ladder;

public final class LadderLog$Companion {
    public static final LadderLog$Companion $$INSTANCE = new LadderLog$Companion();
}
