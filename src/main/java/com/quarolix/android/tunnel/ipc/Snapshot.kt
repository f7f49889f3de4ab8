/*
 * Serializable snapshot of the tunnel's UI data; every field has a default, so JSON missing any
 * key still decodes.
 */
package com.quarolix.android.tunnel.ipc

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

@Serializable
data class Snapshot(
    val state: UiState = UiState("idle"),
    val pass: UiPass? = null,
    val locations: List<UiLocation> = emptyList(),
    val chosenLocationId: Int? = null,
    val busy: String? = null,
    val error: UiError? = null,
    val devices: List<UiDevice> = emptyList(),
    val diagnostics: List<UiLogLine> = emptyList(),
    val vpnPermissionNeeded: Boolean = true,
    val datapathVersion: String = "",
) {
    companion object {
        /**
         * Keys the class lacks are skipped when decoding, so the whole snapshot does not fail.
         */
        val json = Json { ignoreUnknownKeys = true }
    }
}
