/*
 * Serializable error detail in which code is required and message defaults to empty.
 */
package com.quarolix.api

import kotlinx.serialization.Serializable

@Serializable
data class ApiErrorBody(val code: String, val message: String = "")
