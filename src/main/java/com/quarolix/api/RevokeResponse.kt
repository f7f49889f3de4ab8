/*
 * Decodes device counts from a revoke reply, defaulting each absent count to zero.
 */
package com.quarolix.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RevokeResponse(
    @SerialName("devices_used") val devicesUsed: Int = 0,
    @SerialName("devices_allowed") val devicesAllowed: Int = 0,
)
