package com.quarolix.api

import java.io.IOException
import kotlin.text.Charsets
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

internal class KoraApi(hosts: List<String>) {
    private val transport = JdkHttpTransport()
    private val userAgent = "QuaroLix-Android"
    /**
     * Trims blanks and one trailing slash, e.g. " api.host/ " becomes "api.host"; entries left
     * empty are dropped before the non-empty check.
     */
    private val hosts = hosts.map { it.trim().removeSuffix("/") }.filter { it.isNotEmpty() }

    private val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }

    init {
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
        // Redirects are never followed, so a 3xx arrives here and is reported with its Location
        // when one is present.
        if (status in 300..399) {
            val location = response.headers.entries
                .firstOrNull { it.key.equals("Location", ignoreCase = true) }
                ?.value?.firstOrNull()
            return HealthOutcome.Intercepted("redirected to ${location ?: "somewhere else"}")
        }
        if (status in 200..299) {
            val report = try {
                // Any decoding failure counts as interception, since a 2xx body that is not a
                // HealthReport did not come from our server.
                json.decodeFromString(HealthReport.serializer(), response.text)
            } catch (e: Exception) {
                return HealthOutcome.Intercepted("not our JSON")
            }
            // Only "ok" and "degraded" are accepted; any other value, including an empty one,
            // counts as interception.
            if (report.status != "ok" && report.status != "degraded") {
                return HealthOutcome.Intercepted("unexpected status \"${report.status}\"")
            }
            return HealthOutcome.Ok(report.status)
        }
        return HealthOutcome.Intercepted("status $status")
    }

    /** Tries each host in turn; only a transport failure moves on to the next one. */
    fun provision(token: String, publicKey: String, deviceName: String): ProvisionResponse {
        // Encoded once and reused as the same bytes for every host tried.
        val body = json.encodeToString(
            ProvisionRequest.serializer(),
            ProvisionRequest(publicKey, deviceName),
        ).toByteArray(Charsets.UTF_8)

        var lastProblem: IOException? = null
        for (host in hosts) {
            val response = try {
                transport.execute(
                    HttpRequest(
                        method = "POST",
                        url = "https://$host/api/v1/pass/provision",
                        headers = mapOf(
                            "Accept" to "application/json",
                            "User-Agent" to userAgent,
                            "Authorization" to "Bearer $token",
                            "Content-Type" to "application/json",
                        ),
                        body = body,
                    ),
                )
            } catch (problem: IOException) {
                lastProblem = problem
                continue
            }
            // An HTTP error is a real answer from the server, so it is thrown here without trying
            // the remaining hosts.
            if (response.status !in 200..299) throw errorOf(response)
            return try {
                json.decodeFromString(ProvisionResponse.serializer(), response.text)
            } catch (problem: SerializationException) {
                throw ApiException("bad_response", response.status, "could not decode the response: ${problem.message}")
            } catch (problem: IllegalArgumentException) {
                throw ApiException("bad_response", response.status, "could not decode the response: ${problem.message}")
            }
        }
        throw lastProblem ?: IOException("no API host configured")
    }

    private fun errorOf(response: HttpResponse): ApiException {
        val envelope = try {
            // A body that is not the error envelope falls back to a code built from the status
            // alone.
            json.decodeFromString(ApiErrorEnvelope.serializer(), response.text)
        } catch (e: Exception) {
            null
        }
        return if (envelope != null) {
            ApiException(envelope.error.code, response.status, envelope.error.message)
        } else {
            ApiException(
                code = if (response.status == 429) "rate_limited" else "http_${response.status}",
                httpStatus = response.status,
                message = "unexpected answer",
            )
        }
    }

    @Serializable
    data class ProvisionRequest(
        @SerialName("public_key") val publicKey: String,
        @SerialName("device_name") val deviceName: String,
    )
}
