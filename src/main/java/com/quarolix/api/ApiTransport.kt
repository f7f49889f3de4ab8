package com.quarolix.api

import kotlinx.serialization.Serializable

/**
 * One transport of a location: the required [kind], optional [ports] (empty by default)
 * and [params] (null by default).
 */
@Serializable
data class ApiTransport(
    val kind: String,
    val ports: List<Int> = emptyList(),
    val params: ApiAwgParams? = null,
)
