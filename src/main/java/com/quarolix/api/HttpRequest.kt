package com.quarolix.api

/**
 * One outgoing request. Bodies are raw bytes.
 */
internal data class HttpRequest(
    val method: String,
    val url: String,
    val headers: Map<String, String>,
    val body: ByteArray? = null,
    /** Never follow a redirect: a detour we did not ask for is interception, not content. */
    val followRedirects: Boolean = false,
    val connectTimeoutMs: Int = 5_000,
    val readTimeoutMs: Int = 10_000,
)
