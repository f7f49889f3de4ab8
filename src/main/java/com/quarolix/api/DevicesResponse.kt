package com.quarolix.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// --- devices -----------------------------------------------------------------

@Serializable
data class DevicesResponse(
    val devices: List<ApiDeviceEntry> = emptyList(),
    // 0 = absent.
    @SerialName("devices_used") val devicesUsed: Int = 0,
    @SerialName("devices_allowed") val devicesAllowed: Int = 0,
)
