package com.quarolix.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** This device's tunnel addresses for one transport of a location ("" when there is no IPv6). */
@Serializable
data class ApiPeerAddresses(
    val address: String,
    @SerialName("address_v6") val addressV6: String = "",
)
