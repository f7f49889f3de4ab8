/*
 * Models a serialized payload whose pass is required, since it alone has no default; the alternate
 * UDP ports, policy and API hosts default when their keys are missing.
 */
package com.quarolix.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PassResponse(
    val pass: ApiPass,
    @SerialName("alternate_udp_ports") val alternateUdpPorts: List<Int> = emptyList(),
    val policy: ApiPolicy = ApiPolicy(),
    @SerialName("api_hosts") val apiHosts: List<String> = emptyList(),
)
