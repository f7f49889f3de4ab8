package com.quarolix.android.tunnel.ipc

import kotlinx.serialization.Serializable

/**
 * The pass snapshot handed to the UI. It is metadata only; no key material
 * is part of it.
 *
 * [secondsRemainingAtSync] together with the [syncedAtMs] anchor lets the UI
 * count the remaining period down from the last sync.
 */
@Serializable
data class UiPass(
    val publicId: String,
    val plan: String,
    val status: String,
    val expiresAt: String?,
    val secondsRemainingAtSync: Long,
    val syncedAtMs: Long,
    /** Whether the pass can be renewed. */
    val renewable: Boolean,
    val devicesUsed: Int,
    val devicesAllowed: Int,
    /** The name of this device. */
    val deviceName: String,
)
