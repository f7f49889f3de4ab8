/*
 * Wraps an ApiErrorBody under the JSON key error, so both must be present to decode.
 */
package com.quarolix.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorEnvelope(val error: ApiErrorBody)
