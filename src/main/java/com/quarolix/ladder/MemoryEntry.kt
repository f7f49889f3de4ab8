package com.quarolix.ladder

/** The rung that worked for a location on a network, and when. */
data class MemoryEntry(val locationId: Int, val rung: Int, val atMs: Long, val network: String)
