/*
 * Serializable device record in which only id is required and JSON public_key maps to publicKey.
 */
package com.quarolix.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiDevice(
    val id: Long,
    val name: String = "",
    @SerialName("public_key") val publicKey: String = "",
)
