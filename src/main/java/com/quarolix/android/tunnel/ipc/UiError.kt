/*
 * Serializable value pairing an error code string with its message text.
 */
package com.quarolix.android.tunnel.ipc

import kotlinx.serialization.Serializable

@Serializable
data class UiError(
    val code: String,
    val message: String,
)
