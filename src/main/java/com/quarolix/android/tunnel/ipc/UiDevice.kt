/*
 * One entry in a Snapshot's device list; no field has a default, so the JSON must supply each one.
 */
package com.quarolix.android.tunnel.ipc

import kotlinx.serialization.Serializable

@Serializable
data class UiDevice(
    val id: Long,
    val name: String,
    val kind: String,
    val createdAt: String,
    val revocable: Boolean,
    val isThisDevice: Boolean,
)
