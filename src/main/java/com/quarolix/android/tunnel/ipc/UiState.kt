package com.quarolix.android.tunnel.ipc

import kotlinx.serialization.Serializable

/**
 * Tunnel state as the app sees it. Only [kind] is required; the other
 * fields are omitted when unset.
 */
@Serializable
data class UiState(
    val kind: String,
    val locationId: Int? = null,
    val label: String? = null,
    val rung: Int? = null,
    val connectedSinceMs: Long? = null,
    val chosen: Boolean? = null,
)
