/*
 * Holds one immutable record: a network string, two ints and a long.
 */
package com.quarolix.android.tunnel

import kotlinx.serialization.Serializable

/**
 * The kotlinx serialization plugin generates encoding for these fields.
 */
@Serializable
data class StoredMemoryEntry(
    val network: String,
    val locationId: Int,
    val rung: Int,
    val atMs: Long,
)
