/*
 * Describes one location decoded from JSON by kotlinx.serialization, with snake_case keys mapped
 * onto Kotlin properties.
 */
package com.quarolix.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and country must be present; absent keys take their defaults, so both endpoint fields
 * may be null and available is true.
 */
@Serializable
data class ApiLocation(
    val id: Int,
    val country: String,
    @SerialName("country_name") val countryName: String = "",
    val city: String = "",
    val region: String = "",
    @SerialName("has_ipv6") val hasIpv6: Boolean = false,
    val name: String = "",
    @SerialName("endpoint_ip") val endpointIp: String? = null,
    val endpoint: String? = null,
    val available: Boolean = true,
    val transports: List<ApiTransport> = emptyList()
)
