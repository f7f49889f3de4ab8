package com.quarolix.ladder;

/**
 * Three outcomes of a connectivity check, including a captive-portal case.
 */
public enum OnlineResult {
    ONLINE,
    CAPTIVE_PORTAL,
    OFFLINE
}
