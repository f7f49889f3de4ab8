package com.quarolix.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The pass as the server describes it; only public_id is required. [locations] is the catalogue
 * the pass reaches, without peers or keys.
 */
@Serializable
data class ApiPass(
    @SerialName("public_id") val publicId: String,
    val plan: String = "",
    val status: String = "",
    @SerialName("expires_at") val expiresAt: String? = null,
    @SerialName("seconds_remaining") val secondsRemaining: Long = 0,
    val renewable: Boolean = false,
    val locations: List<ApiLocation> = emptyList(),
)
