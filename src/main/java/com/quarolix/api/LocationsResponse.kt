/*
 * Models a serialized payload of locations, alternate UDP ports, a policy and API hosts; each
 * field falls back to its default when its key is missing.
 */
package com.quarolix.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LocationsResponse(
    val locations: List<ApiLocation> = emptyList(),
    @SerialName("alternate_udp_ports") val alternateUdpPorts: List<Int> = emptyList(),
    val policy: ApiPolicy = ApiPolicy(),
    @SerialName("api_hosts") val apiHosts: List<String> = emptyList(),
)
