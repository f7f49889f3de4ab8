/*
 * Serializable log line pairing its text with a Long timestamp.
 */
package com.quarolix.android.tunnel.ipc

import kotlinx.serialization.Serializable

@Serializable
data class UiLogLine(
    val atMs: Long,
    val text: String,
)
