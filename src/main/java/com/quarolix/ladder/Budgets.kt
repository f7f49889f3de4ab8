package com.quarolix.ladder

// Every timing number in the ladder lives in this one class. All times are
// milliseconds.
data class Budgets(
    // First rung on a network we have never seen gets 6 s instead of 4 s.
    val firstRungOnUnknownNetworkMs: Long = 6_000,
    val perRungMs: Long = 4_000,
    val probeMs: Long = 5_000,
    val handshakePollMs: Long = 250,
    // A handshake older than 3 minutes counts as a stall.
    val stallHandshakeAgeMs: Long = 180_000,
    val keepaliveIntervalMs: Long = 25_000,
    val unansweredKeepalives: Int = 3,
    val monitorIntervalMs: Long = 5_000,
    // Hold backoff: 1, 5, 15, 30, 60 min, then hourly.
    val holdMarksMs: List<Long> =
        listOf(1L, 5L, 15L, 30L, 60L).map { it * 60_000L },
    val holdEveryMsAfterMarks: Long = 60L * 60_000,
    // Auto mode tries at most this many locations.
    val maxAutoLocations: Int = 3,
    // A memory older than 30 days stops counting.
    val memoryTtlMs: Long = 30L * 24 * 60 * 60 * 1000,
)
