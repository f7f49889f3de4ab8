/*
 * Stand-in for the API server, which can't be had here: every endpoint the app calls, with real
 * state (passes, their devices, a provisioned peer per device and location, revocation), serving
 * HTTPS on loopback with a certificate made at start-up, and answering the datapath stand-in's
 * UDP handshake on the ports it hands out. A test can change its passes and catalogue, silence
 * ports, serve a sign-in page instead of its health, or stop answering HTTPS.
 */
package com.quarolix.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.security.KeyStore
import java.security.SecureRandom
import java.time.Instant
import java.util.Base64
import java.util.concurrent.Executors
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject
import org.bouncycastle.math.ec.rfc7748.X25519

class ApiServer private constructor(private val address: InetSocketAddress) {
    class Device(val id: Long, val name: String, val publicKey: String, val createdAt: String) {
        var revoked = false
    }

    class Pass(
        val token: String,
        val publicId: String,
        val plan: String,
        var expiresAtMs: Long,
        var renewable: Boolean,
        var devicesAllowed: Int,
        var obfuscateFirstIn: List<String>,
        var alternateUdpPorts: List<Int>,
    ) {
        /** "active", or "revoked" once the pass was taken back; an active pass past its time has expired. */
        var status = "active"
        val devices = mutableListOf<Device>()
    }

    /** One location of the catalogue, with the UDP ports its peers answer on. */
    inner class Location(
        val id: Int,
        val country: String,
        val countryName: String,
        val city: String,
        wireguardPortCount: Int,
        amneziawgPortCount: Int,
    ) {
        var available = true
        var mtu = 1280
        var keepaliveSeconds = 25
        val awgParams = mapOf("jc" to 3L, "jmin" to 40L, "jmax" to 70L, "s1" to 15L, "s2" to 18L, "h1" to 1811016522L,
            "h2" to 1196729979L, "h3" to 1406283055L, "h4" to 1593358102L)
        internal val serverPrivate = ByteArray(32).also { random.nextBytes(it) }
        val serverPublicKey: ByteArray = ByteArray(32).also { X25519.scalarMultBase(serverPrivate, 0, it, 0) }
        val wireguardPorts = List(wireguardPortCount) { openPort(this, obfuscated = false) }
        val amneziawgPorts = List(amneziawgPortCount) { openPort(this, obfuscated = true) }
    }

    private val random = SecureRandom()
    private val sockets = mutableListOf<DatagramSocket>()
    private var https: HttpsServer? = null
    private var nextDeviceId = 1L
    private var nextAddress = 2

    val passes = mutableMapOf<String, Pass>()
    val locations = mutableListOf<Location>()
    /** The host the app reaches this server under, as it hands it out in `api_hosts`. */
    val host = "${address.hostString}:${address.port}"

    /** UDP ports that don't answer. */
    val silentPorts: MutableSet<Int> = java.util.Collections.synchronizedSet(mutableSetOf())
    /** When true, /healthz answers with a Wi-Fi sign-in page as a captive portal would. */
    @Volatile var signInPage = false

    /** Datagrams received, by port: a test reads what the datapath sent. */
    val received: MutableMap<Int, MutableList<ByteArray>> = java.util.concurrent.ConcurrentHashMap()

    @Synchronized
    fun addPass(token: String, plan: String = "30 days", secondsLeft: Long = 30L * 86_400, devicesAllowed: Int = 3): Pass =
        Pass(token, "P-" + token.take(6).uppercase(), plan, System.currentTimeMillis() + secondsLeft * 1000, true,
            devicesAllowed, emptyList(), emptyList()).also { passes[token] = it }

    @Synchronized
    fun addLocation(id: Int, country: String, countryName: String, city: String, wireguardPortCount: Int = 2, amneziawgPortCount: Int = 1) =
        Location(id, country, countryName, city, wireguardPortCount, amneziawgPortCount).also { locations += it }

    /** Adds a device to [pass] as another phone would. */
    @Synchronized
    fun addDevice(pass: Pass, name: String, publicKey: ByteArray): Device =
        Device(nextDeviceId++, name, Base64.getEncoder().encodeToString(publicKey), Instant.now().toString())
            .also { pass.devices += it }

    /** Starts or stops answering HTTPS. */
    @Synchronized
    fun setOnline(online: Boolean) {
        if (!online) {
            https?.stop(0)
            https = null
        } else if (https == null) {
            https = HttpsServer.create(address, 16).apply {
                httpsConfigurator = HttpsConfigurator(tls.first)
                executor = Executors.newCachedThreadPool { r -> Thread(r, "api-stand-in").apply { isDaemon = true } }
                createContext("/") { exchange -> exchange.use { answer(it) } }
                start()
            }
        }
    }

    @Synchronized
    fun stop() {
        setOnline(false)
        sockets.forEach { it.close() }
    }

    // —————————————————————————————————————————————————————————————— HTTPS

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val method = exchange.requestMethod
        if (path == "/healthz" && method == "GET") {
            if (signInPage) return send(exchange, 200, "<html><body>Sign in to use this Wi-Fi</body></html>", "text/html")
            return send(exchange, 200, """{"status":"ok"}""")
        }
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val (status, json) = synchronized(this) {
            val pass = passes[token] ?: return@synchronized error(401, "pass_unknown", "No pass goes with this link.")
            when {
                pass.status == "revoked" -> error(403, "pass_revoked", "This pass was revoked.")
                path == "/api/v1/pass" && method == "GET" -> 200 to passJson(pass)
                secondsLeft(pass) <= 0 -> error(410, "pass_expired", "This pass has ended.")
                path == "/api/v1/pass/provision" && method == "POST" -> provision(pass, body)
                path == "/api/v1/pass/devices" && method == "GET" -> 200 to devicesJson(pass)
                path.startsWith("/api/v1/pass/devices/") && method == "DELETE" -> revoke(pass, path.substringAfterLast('/'))
                else -> error(404, "not_found", "No such endpoint.")
            }
        }
        send(exchange, status, json.toString())
    }

    private fun provision(pass: Pass, body: String): Pair<Int, JsonElement> {
        val request = runCatching { kotlinx.serialization.json.Json.parseToJsonElement(body).jsonObject }.getOrNull()
        val publicKey = request?.get("public_key")?.jsonPrimitive?.content
        val name = request?.get("device_name")?.jsonPrimitive?.content.orEmpty()
        if (publicKey == null || runCatching { Base64.getDecoder().decode(publicKey) }.getOrNull()?.size != 32) {
            return error(400, "bad_request", "public_key must be a base64 X25519 key.")
        }
        val known = pass.devices.firstOrNull { it.publicKey == publicKey }
        if (known != null && known.revoked) return error(403, "device_revoked", "This device was removed from the pass.")
        val device = known ?: run {
            if (active(pass).size >= pass.devicesAllowed) return error(409, "device_limit", "The pass has no room for another device.")
            Device(nextDeviceId++, name.ifBlank { "Device" }, publicKey, Instant.now().toString()).also { pass.devices += it }
        }
        return 200 to buildJsonObject {
            putJsonObject("device") { put("id", device.id); put("name", device.name); put("public_key", device.publicKey) }
            put("devices_used", active(pass).size)
            put("devices_allowed", pass.devicesAllowed)
            putJsonArray("locations") {
                locations.forEach { l ->
                    // A tunnel address per device, one for each transport.
                    val wg = "10.64.${device.id}.${l.id}"
                    val awg = "10.65.${device.id}.${l.id}"
                    add(buildJsonObject {
                        locationFields(l)
                        put("address", "$wg/32")
                        put("endpoint", "127.0.0.1:${l.wireguardPorts.first().localPort}")
                        put("server_public_key", Base64.getEncoder().encodeToString(l.serverPublicKey))
                        put("preshared_key", Base64.getEncoder().encodeToString(ByteArray(32).also { random.nextBytes(it) }))
                        put("allowed_ips", "0.0.0.0/0, ::/0")
                        put("dns", "10.64.0.1")
                        put("mtu", l.mtu)
                        put("persistent_keepalive", l.keepaliveSeconds)
                        putJsonObject("peers") {
                            putJsonObject("wireguard") { put("address", "$wg/32") }
                            if (l.amneziawgPorts.isNotEmpty()) putJsonObject("amneziawg") { put("address", "$awg/32") }
                        }
                    })
                }
            }
            policyAndHosts(pass)
        }
    }

    private fun revoke(pass: Pass, id: String): Pair<Int, JsonElement> {
        val device = active(pass).firstOrNull { it.id.toString() == id } ?: return error(404, "device_unknown", "No such device on this pass.")
        device.revoked = true
        return 200 to buildJsonObject {
            put("devices_used", active(pass).size)
            put("devices_allowed", pass.devicesAllowed)
        }
    }

    private fun passJson(pass: Pass) = buildJsonObject {
        putJsonObject("pass") {
            put("public_id", pass.publicId)
            put("plan", pass.plan)
            put("status", if (secondsLeft(pass) > 0) pass.status else "expired")
            put("expires_at", Instant.ofEpochMilli(pass.expiresAtMs).toString())
            put("seconds_remaining", secondsLeft(pass))
            put("renewable", pass.renewable)
            putJsonArray("locations") { locations.forEach { l -> add(buildJsonObject { locationFields(l) }) } }
        }
        policyAndHosts(pass)
    }

    private fun devicesJson(pass: Pass) = buildJsonObject {
        putJsonArray("devices") {
            active(pass).forEach { d ->
                add(buildJsonObject {
                    put("id", d.id); put("name", d.name); put("public_key", d.publicKey)
                    put("kind", "app"); put("created_at", d.createdAt); put("revocable", true)
                })
            }
        }
        put("devices_used", active(pass).size)
        put("devices_allowed", pass.devicesAllowed)
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.locationFields(l: Location) {
        put("id", l.id)
        put("country", l.country)
        put("country_name", l.countryName)
        put("city", l.city)
        put("available", l.available)
        putJsonArray("transports") {
            add(buildJsonObject {
                put("kind", "wireguard")
                put("ports", JsonArray(l.wireguardPorts.map { JsonPrimitive(it.localPort) }))
            })
            if (l.amneziawgPorts.isNotEmpty()) add(buildJsonObject {
                put("kind", "amneziawg")
                put("ports", JsonArray(l.amneziawgPorts.map { JsonPrimitive(it.localPort) }))
                put("params", JsonObject(l.awgParams.mapValues { (k, v) -> if (k.startsWith("h")) JsonPrimitive(v.toString()) else JsonPrimitive(v) }))
            })
        }
    }

    private fun kotlinx.serialization.json.JsonObjectBuilder.policyAndHosts(pass: Pass) {
        put("alternate_udp_ports", JsonArray(pass.alternateUdpPorts.map { JsonPrimitive(it) }))
        putJsonObject("policy") { put("obfuscate_first_in", JsonArray(pass.obfuscateFirstIn.map { JsonPrimitive(it) })) }
        putJsonArray("api_hosts") { add(JsonPrimitive(host)) }
    }

    private fun active(pass: Pass) = pass.devices.filter { !it.revoked }

    private fun secondsLeft(pass: Pass) = maxOf(0L, (pass.expiresAtMs - System.currentTimeMillis()) / 1000)

    private fun error(status: Int, code: String, message: String): Pair<Int, JsonElement> =
        status to buildJsonObject { putJsonObject("error") { put("code", code); put("message", message) } }

    private fun send(exchange: HttpExchange, status: Int, body: String, type: String = "application/json") {
        val bytes = body.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    // —————————————————————————————————————————————————————————————— UDP

    /**
     * A peer port: it answers an initiation from a device of some pass with a response carrying the
     * location's public key, and echoes keepalives. On an AmneziaWG port, messages are junk-padded and
     * typed by the location's magic headers, and the junk datagrams before them are dropped.
     */
    private fun openPort(location: Location, obfuscated: Boolean): DatagramSocket {
        val socket = DatagramSocket(InetSocketAddress(address.address, 0))
        sockets += socket
        val p = location.awgParams
        val (initJunk, responseJunk) = if (obfuscated) p.getValue("s1").toInt() to p.getValue("s2").toInt() else 0 to 0
        val types = if (obfuscated) listOf("h1", "h2", "h4").map { p.getValue(it).toInt() } else listOf(1, 2, 4)
        Thread({
            val buffer = ByteArray(2048)
            while (!socket.isClosed) {
                val packet = DatagramPacket(buffer, buffer.size)
                runCatching { socket.receive(packet) }.onFailure { return@Thread }
                val data = buffer.copyOf(packet.length)
                received.getOrPut(socket.localPort) { java.util.Collections.synchronizedList(mutableListOf()) } += data
                if (socket.localPort in silentPorts) continue
                val reply = when {
                    data.size == initJunk + 36 && typeAt(data, initJunk) == types[0] && knownKey(data.copyOfRange(initJunk + 4, initJunk + 36)) ->
                        message(responseJunk, types[1], location.serverPublicKey)
                    // A WireGuard keepalive is a 32-byte transport message with an empty encrypted
                    // payload; here a bare 4-byte type is sent back unchanged.
                    data.size == 4 && typeAt(data, 0) == types[2] -> data
                    else -> null
                } ?: continue
                runCatching { socket.send(DatagramPacket(reply, reply.size, packet.socketAddress)) }
            }
        }, "peer-${socket.localPort}").apply { isDaemon = true }.start()
        return socket
    }

    @Synchronized
    private fun knownKey(key: ByteArray): Boolean {
        val base64 = Base64.getEncoder().encodeToString(key)
        return passes.values.any { pass -> pass.status == "active" && secondsLeft(pass) > 0 && active(pass).any { it.publicKey == base64 } }
    }

    private fun typeAt(data: ByteArray, offset: Int) = ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).int

    private fun message(junk: Int, type: Int, payload: ByteArray): ByteArray =
        ByteBuffer.allocate(junk + 4 + payload.size).order(ByteOrder.LITTLE_ENDIAN)
            .put(ByteArray(junk).also { random.nextBytes(it) }).putInt(type).put(payload).array()

    companion object {
        private const val SECRET = "stand-in"

        /** The server's TLS context, and one for clients that trust it; the certificate is made once per run. */
        private val tls: Pair<SSLContext, SSLContext> by lazy {
            val file = File.createTempFile("api-stand-in", ".p12").apply { delete(); deleteOnExit() }
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val run = ProcessBuilder(keytool, "-genkeypair", "-alias", "api", "-keyalg", "EC", "-groupname", "secp256r1",
                "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", file.path, "-storepass", SECRET, "-keypass", SECRET)
                .redirectErrorStream(true).start()
            check(run.waitFor() == 0) { "keytool failed: " + run.inputStream.readBytes().toString(Charsets.UTF_8) }
            val store = KeyStore.getInstance("PKCS12").apply { file.inputStream().use { load(it, SECRET.toCharArray()) } }
            val server = SSLContext.getInstance("TLS").apply {
                init(KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
                    .apply { init(store, SECRET.toCharArray()) }.keyManagers, null, null)
            }
            val client = SSLContext.getInstance("TLS").apply {
                init(null, TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    .apply { init(store) }.trustManagers, null)
            }
            server to client
        }

        /** A TLS context that trusts this server's certificate, for the host to hand to HTTPS clients. */
        val clientTls: SSLContext get() = tls.second

        /** Serves on [hostAndPort], which must be a loopback address such as "127.0.0.1:47443". */
        fun start(hostAndPort: String): ApiServer {
            val address = InetSocketAddress(InetAddress.getByName(hostAndPort.substringBeforeLast(':')), hostAndPort.substringAfterLast(':').toInt())
            require(address.address.isLoopbackAddress) { "the API stand-in serves on loopback only, not $hostAndPort" }
            return ApiServer(address).apply { setOnline(true) }
        }
    }
}
