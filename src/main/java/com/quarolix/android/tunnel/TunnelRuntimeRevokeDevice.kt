package com.quarolix.android.tunnel

import com.quarolix.api.ApiException
import com.quarolix.api.HttpRequest
import com.quarolix.api.RevokeResponse
import java.io.IOException
import kotlinx.serialization.SerializationException

/**
 * Revokes a device through `DELETE /api/v1/pass/devices/{id}` with the stored bearer token, trying
 * each API host in turn.
 */
internal suspend fun TunnelRuntime.revokeDeviceRequest(
    bundle: StoredBundle,
    id: Long,
): RevokeResponse {
    val api = api()
    val token = bundle.token
    val path = "/api/v1/pass/devices/$id"
    var lastError: IOException? = null
    for (host in api.hosts) {
        val request = HttpRequest(
            method = "DELETE",
            url = "https://$host$path",
            headers = mapOf(
                "Accept" to "application/json",
                "User-Agent" to api.userAgent,
                "Authorization" to "Bearer $token",
            ),
            body = null,
        )
        val response = try {
            api.transport.execute(request)
        } catch (error: IOException) {
            lastError = error
            // Only transport failures move on to the next host; an HTTP error or bad body from a
            // reachable host ends the loop.
            continue
        }
        if (response.status !in 200..299) throw api.errorOf(response)
        return try {
            api.json.decodeFromString(RevokeResponse.serializer(), response.text)
        } catch (error: SerializationException) {
            // Decode failures become an ApiException carrying the real status, so callers handle
            // them like server errors.
            throw ApiException("bad_response", response.status, "could not decode the response: ${error.message}")
        } catch (error: IllegalArgumentException) {
            throw ApiException("bad_response", response.status, "could not decode the response: ${error.message}")
        }
    }
    // With no hosts lastError stays null, so a generic IOException is thrown instead.
    throw lastError ?: IOException("no API host configured")
}
