package com.quarolix.android.tunnel

import com.quarolix.android.tunnel.ipc.UiDevice
import com.quarolix.api.ApiPass
import com.quarolix.api.ApiPolicy
import com.quarolix.api.ProvisionResponse
import kotlinx.serialization.Serializable

/**
 * Everything persisted for an activated device — the token, the synced pass, the cached
 * provision response, and the last picker state.
 */
@Serializable
data class StoredBundle(
    val token: String,
    val deviceName: String,
    val pass: ApiPass,
    val passSyncedAtMs: Long,
    val provision: ProvisionResponse? = null,
    val alternateUdpPorts: List<Int> = emptyList(),
    val policy: ApiPolicy = ApiPolicy(),
    val apiHosts: List<String> = emptyList(),
    val chosenLocationId: Int? = null,
    val rttMs: Map<Int, Long> = emptyMap(),
    val endpointIps: Map<Int, String> = emptyMap(),
    val memory: List<StoredMemoryEntry> = emptyList(),
    val devices: List<UiDevice> = emptyList(),
    /** False once the server answered that the pass expired or was revoked. */
    val trusted: Boolean = true,
)
