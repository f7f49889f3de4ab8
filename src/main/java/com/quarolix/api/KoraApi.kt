/*
 * Client for the pass API on one or more hosts. health probes a single host's /healthz and sorts
 * the answer into Ok, Unreachable or Intercepted. provision, pass, listDevices and revokeDevice
 * all go through call, which tries the hosts in order with a bearer token and moves to the next
 * host only on an IOException. A non-2xx answer becomes an ApiException through errorOf. Requests
 * keep HttpRequest's followRedirects default of false, so a 3xx reaches this code as a plain
 * status.
 */
package com.quarolix.api

import java.io.IOException
import kotlin.text.Charsets
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

class KoraApi(hosts: List<String>) {
    internal val transport = JdkHttpTransport()
    private val userAgent = "QuaroLix-Android"
    internal val hosts = hosts.map { it.trim().removeSuffix("/") }.filter { it.isNotEmpty() }

    /**
     * ignoreUnknownKeys lets extra server fields pass decoding, and encodeDefaults writes
     * default-valued fields into request bodies.
     */
    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    init {
        // The check runs after normalization, so a list of only blank strings also fails with
        // IllegalArgumentException.
        require(this.hosts.isNotEmpty()) { "at least one API host" }
    }

    /** Asks [host] for its health; any answer that is not our own counts as interception. */
    fun health(host: String): HealthOutcome {
        val response = try {
            transport.execute(
                HttpRequest(
                    method = "GET",
                    url = "https://$host/healthz",
                    headers = mapOf(
                        "Accept" to "application/json",
                        "User-Agent" to userAgent,
                    ),
                    readTimeoutMs = 5_000,
                ),
            )
        } catch (problem: IOException) {
            return HealthOutcome.Unreachable(problem)
        }
        val status = response.status
        // With redirects off, a 3xx arrives here; the Location header is matched
        // case-insensitively and only its first value is reported.
        if (status in 300..399) {
            val location = response.headers.entries
                .firstOrNull { it.key.equals("Location", ignoreCase = true) }
                ?.value?.firstOrNull()
            return HealthOutcome.Intercepted("redirected to ${location ?: "somewhere else"}")
        }
        if (status in 200..299) {
            // Any decoding failure, including a non-JSON page, counts as interception rather than
            // being thrown.
            val report = try {
                json.decodeFromString(HealthReport.serializer(), response.text)
            } catch (e: Exception) {
                return HealthOutcome.Intercepted("not our JSON")
            }
            // Only "ok" and "degraded" are accepted as this API's own health states.
            if (report.status != "ok" && report.status != "degraded") {
                return HealthOutcome.Intercepted("unexpected status \"${report.status}\"")
            }
            return HealthOutcome.Ok(report.status)
        }
        // Every other status, for example 503 or 404, is reported as interception with its code.
        return HealthOutcome.Intercepted("status $status")
    }

    /** Tries each host in turn; only a transport failure moves on to the next one. */
    fun provision(token: String, publicKey: String, deviceName: String): ProvisionResponse {
        // The body is UTF-8 JSON with the keys public_key and device_name.
        val body = json.encodeToString(
            ProvisionRequest.serializer(),
            ProvisionRequest(publicKey, deviceName),
        ).toByteArray(Charsets.UTF_8)
        return call("POST", "/api/v1/pass/provision", token, body, ProvisionResponse.serializer())
    }

    /** The pass behind [token], with its catalogue, API hosts and policy. */
    fun pass(token: String): PassResponse =
        call("GET", "/api/v1/pass", token, null, PassResponse.serializer())

    /** The devices on the pass behind [token]. */
    fun listDevices(token: String): DevicesResponse =
        call("GET", "/api/v1/pass/devices", token, null, DevicesResponse.serializer())

    /** Revokes a device through `DELETE /api/v1/pass/devices/{id}`. */
    fun revokeDevice(token: String, id: Long): RevokeResponse =
        call("DELETE", "/api/v1/pass/devices/$id", token, null, RevokeResponse.serializer())

    /**
     * Sends one request with the bearer [token], trying each API host in turn, and decodes a 2xx
     * answer with [serializer].
     */
    private fun <T> call(method: String, path: String, token: String, body: ByteArray?, serializer: KSerializer<T>): T {
        // Keeps only the most recent transport failure, which is rethrown once every host has
        // failed.
        var lastError: IOException? = null
        for (host in hosts) {
            // Content-Type is added only when there is a body; for GET and DELETE listOfNotNull
            // gives an empty list.
            val request = HttpRequest(
                method = method,
                url = "https://$host$path",
                headers = mapOf(
                    "Accept" to "application/json",
                    "User-Agent" to userAgent,
                    "Authorization" to "Bearer $token",
                ) + listOfNotNull(body?.let { "Content-Type" to "application/json" }),
                body = body,
            )
            val response = try {
                transport.execute(request)
            } catch (error: IOException) {
                lastError = error
                continue
            }
            // A non-2xx answer from a reachable host ends the call at once, so a 401 from the
            // first host is never retried on the others.
            if (response.status !in 200..299) throw errorOf(response)
            // Both decoding failure types become "bad_response" and keep the HTTP status.
            return try {
                json.decodeFromString(serializer, response.text)
            } catch (error: SerializationException) {
                throw ApiException("bad_response", response.status, "could not decode the response: ${error.message}")
            } catch (error: IllegalArgumentException) {
                throw ApiException("bad_response", response.status, "could not decode the response: ${error.message}")
            }
        }
        throw lastError ?: IOException("no API host configured")
    }

    private fun errorOf(response: HttpResponse): ApiException {
        val envelope = try {
            // Any failure to read the error envelope falls through to the generic error below.
            json.decodeFromString(ApiErrorEnvelope.serializer(), response.text)
        } catch (e: Exception) {
            null
        }
        return if (envelope != null) {
            ApiException(envelope.error.code, response.status, envelope.error.message)
        } else {
            // For example 429 gives "rate_limited", 502 gives "http_502", and both use the message
            // "unexpected answer".
            ApiException(
                code = if (response.status == 429) "rate_limited" else "http_${response.status}",
                status = response.status,
                message = "unexpected answer",
            )
        }
    }

    companion object {
        /** Redeems a pass token: the first read of its pass, on [apiHosts]. */
        fun redeemPass(apiHosts: List<String>, passToken: String): PassResponse = KoraApi(apiHosts).pass(passToken)
    }

    /**
     * The properties are written under snake_case JSON keys.
     */
    @Serializable
    data class ProvisionRequest(
        @SerialName("public_key") val publicKey: String,
        @SerialName("device_name") val deviceName: String,
    )
}
