/*
 * Tests KoraApi against a fake transport. Each request's host is looked up in a map of canned
 * answers, and a host missing from the map throws ConnectException as if the connection were
 * refused. The hosts asked are recorded in order, which shows when the client moves on to its next
 * host and when it stops. The checks cover how health answers are classed, how requests fail over
 * between hosts, and how error codes come from the body or the status.
 */
package com.quarolix.api

import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

/** KoraApi's rules, over connections that answer as a test says. */
class KoraApiTest {
    /**
     * An HttpURLConnection that never touches the network. It returns the given status, headers
     * and body, and serves the same body as its error stream so error bodies can be parsed too.
     */
    private class Answer(url: URL, val status: Int, val body: String, val headers: Map<String, List<String>>) :
        HttpURLConnection(url) {
        override fun getResponseCode() = status
        override fun getInputStream(): InputStream = ByteArrayInputStream(body.toByteArray())
        override fun getErrorStream(): InputStream = ByteArrayInputStream(body.toByteArray())
        override fun getHeaderFields() = headers
        override fun connect() = Unit
        override fun disconnect() = Unit
        override fun usingProxy() = false
    }

    /**
     * Hosts in the order the transport was asked for them, shared by every api() client within one
     * test.
     */
    private val asked = mutableListOf<String>()

    /** A client whose hosts answer with [answers] by host name; a missing host can't be reached. */
    private fun api(vararg hosts: String, answers: Map<String, Triple<Int, String, Map<String, List<String>>>>) =
        KoraApi(hosts.toList()).apply {
            // Swaps how connections are opened, so requests reach the canned answers instead.
            transport.open = { url ->
                asked += url.host
                val (status, body, headers) = answers[url.host] ?: throw ConnectException("refused")
                Answer(url, status, body, headers)
            }
        }

    private fun answer(status: Int, body: String, headers: Map<String, List<String>> = emptyMap()) = Triple(status, body, headers)

    @Test
    fun healthAcceptsOnlyOurOwnOkOrDegraded() {
        fun health(status: Int, body: String, headers: Map<String, List<String>> = emptyMap()) =
            api("h", answers = mapOf("h" to answer(status, body, headers))).health("h")
        assertEquals(HealthOutcome.Ok("ok"), health(200, """{"status":"ok"}"""))
        assertEquals(HealthOutcome.Ok("degraded"), health(200, """{"status":"degraded"}"""))
        // A 302 counts as interception, and its location header goes into the reason.
        assertEquals(HealthOutcome.Intercepted("redirected to http://portal/login"),
            health(302, "", mapOf("location" to listOf("http://portal/login"))))
        // A 200 whose body isn't JSON means something else answered, such as a sign-in page.
        assertEquals(HealthOutcome.Intercepted("not our JSON"), health(200, "<html>Sign in</html>"))
        // JSON without a status field gives an empty status, which is rejected too.
        assertEquals(HealthOutcome.Intercepted("unexpected status \"\""), health(200, "{}"))
        assertTrue(api("h", answers = emptyMap()).health("h") is HealthOutcome.Unreachable)
    }

    @Test
    fun aTransportFailureMovesOnToTheNextHostButAnHttpErrorIsFinal() {
        val devices = """{"devices":[{"id":4,"name":"Pixel","public_key":"k"}],"devices_used":1,"devices_allowed":3}"""
        val list = api("down", "up", answers = mapOf("up" to answer(200, devices))).listDevices("t")
        // The first host is refused, so the request moves on to the second, which answers.
        assertEquals(listOf("down", "up"), asked)
        assertEquals(listOf("Pixel"), list.devices.map { it.name })

        asked.clear()
        val refused = """{"error":{"code":"pass_revoked","message":"taken back"}}"""
        val error = runCatching { api("first", "second", answers = mapOf("first" to answer(403, refused), "second" to answer(200, devices))).pass("t") }
        assertEquals("pass_revoked", (error.exceptionOrNull() as ApiException).code)
        // A 403 with an error envelope ends the call at the first host. Its code comes from the
        // envelope, and the second host is never asked.
        assertEquals(listOf("first"), asked)

        try {
            // When every host refuses, the transport's ConnectException comes out rather than an
            // ApiException.
            api("a", "b", answers = emptyMap()).revokeDevice("t", 4)
            fail("no host answered")
        } catch (e: IOException) {
            assertTrue(e is ConnectException)
        }
    }

    @Test
    fun errorsWithoutOurEnvelopeFallBackToCodesFromTheStatus() {
        fun code(status: Int, body: String) =
            (runCatching { api("h", answers = mapOf("h" to answer(status, body))).pass("t") }.exceptionOrNull() as ApiException).code
        assertEquals("rate_limited", code(429, "slow down"))
        // An envelope without a code falls back to http_ plus the status, here http_502. A 429
        // without an envelope maps to rate_limited.
        assertEquals("http_502", code(502, """{"error":{"message":"no code"}}"""))
        // A 200 that parses but holds a pass without an id is bad_response, and so is a body that
        // doesn't parse.
        assertEquals("bad_response", code(200, """{"pass":{"plan":"no id"}}"""))
        assertEquals("bad_response", code(200, "not json"))
    }
}
