/*
 * Holds one kotlinx-serializable list of strings, which defaults to empty when its key is absent
 * from the input.
 */
package com.quarolix.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApiPolicy(
    @SerialName("obfuscate_first_in")
    val obfuscateFirstIn: List<String> = emptyList(),
)
