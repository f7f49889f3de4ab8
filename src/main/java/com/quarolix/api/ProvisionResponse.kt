package com.quarolix.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only device lacks a default, so decoding fails without it; absent counts and lists fall back to
 * zero or empty, and an absent policy to null.
 */
@Serializable
data class ProvisionResponse(
    val device: ApiDevice,
    @SerialName("devices_used") val devicesUsed: Int = 0,
    @SerialName("devices_allowed") val devicesAllowed: Int = 0,
    val locations: List<ApiProvisionedLocation> = emptyList(),
    @SerialName("alternate_udp_ports") val alternateUdpPorts: List<Int> = emptyList(),
    val policy: ApiPolicy? = null,
    @SerialName("api_hosts") val apiHosts: List<String> = emptyList(),
)
