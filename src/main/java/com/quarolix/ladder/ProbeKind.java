package com.quarolix.ladder;

/**
 * Two probe kinds, one for connecting and one for a stall.
 */
public enum ProbeKind {
    CONNECT,
    STALL
}
