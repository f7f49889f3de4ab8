/*
 * Serializable location record keyed by an integer id, carrying place names, availability and
 * speed text.
 */
package com.quarolix.android.tunnel.ipc

import kotlinx.serialization.Serializable

@Serializable
data class UiLocation(
    val id: Int,
    val country: String,
    val countryName: String,
    val city: String,
    val label: String,
    val available: Boolean,
    val speed: String,
)
