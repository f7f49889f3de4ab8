/*
 * Serializable device listing entry in which only id is required; when fields are absent, kind
 * defaults to "app" and revocable defaults to false.
 */
package com.quarolix.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiDeviceEntry(
    val id: Long,
    val name: String = "",
    @SerialName("public_key") val publicKey: String = "",
    val kind: String = "app",
    @SerialName("created_at") val createdAt: String = "",
    val revocable: Boolean = false,
)
