package com.quarolix.ladder

/** One line of the escalation log. */
data class LogEntry(
    val atMs: Long,
    val locationId: Int?,
    val rung: Int?,
    val port: Int?,
    val message: String,
)
