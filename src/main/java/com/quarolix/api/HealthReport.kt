/*
 * Serializable health report whose status is an empty string when the field is absent.
 */
package com.quarolix.api

import kotlinx.serialization.Serializable

@Serializable
data class HealthReport(val status: String = "")
