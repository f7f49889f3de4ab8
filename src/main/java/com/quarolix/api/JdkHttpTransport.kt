/*
 * Sends one HttpRequest over HttpURLConnection and returns its status, headers and body as an
 * HttpResponse. execute gets the connection from the replaceable open function, applies the
 * request's method, redirect flag, timeouts and headers, writes any body, reads the answer, and
 * disconnects in a finally block.
 */
package com.quarolix.api

import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/**
 * Android's own stack (HttpURLConnection).
 */
internal class JdkHttpTransport {
    /** Opens the connection for a URL; replaceable by the owner. */
    var open: (URL) -> HttpURLConnection = { it.openConnection() as HttpURLConnection }

    fun execute(request: HttpRequest): HttpResponse {
        val url = URI(request.url).toURL()
        val connection = open(url)
        try {
            connection.requestMethod = request.method
            connection.instanceFollowRedirects = request.followRedirects
            connection.connectTimeout = request.connectTimeoutMs
            connection.readTimeout = request.readTimeoutMs
            connection.useCaches = false
            connection.setRequestProperty("Connection", "close")
            // Caller headers are set after "Connection: close", so a caller-supplied Connection
            // header replaces it.
            request.headers.forEach { (name, value) -> connection.setRequestProperty(name, value) }

            request.body?.let { payload ->
                connection.doOutput = true
                connection.outputStream.use { it.write(payload) }
            }

            // For 400 and above the body is in errorStream, which can be null; a null stream gives
            // an empty body.
            val status = connection.responseCode
            val stream = if (status >= 400) connection.errorStream else connection.inputStream
            val body = stream?.use { it.readBytes() } ?: ByteArray(0)
            // HttpURLConnection lists the status line under a null key, so that entry is dropped
            // before the keys are treated as non-null.
            return HttpResponse(
                status,
                connection.headerFields.filterKeys { it != null }.mapKeys { it.key!! },
                body,
            )
        } finally {
            // Runs even when writing or reading throws, so an IOException reaches the caller only
            // after the connection is released.
            connection.disconnect()
        }
    }
}
