package com.quarolix.android.tunnel

import com.quarolix.api.ApiPeerAddresses
import com.quarolix.api.HealthOutcome
import com.quarolix.api.KoraApi
import com.quarolix.ladder.Attempt
import com.quarolix.ladder.Budgets
import com.quarolix.ladder.ProbeKind
import com.quarolix.ladder.ProbeResult
import com.quarolix.ladder.Transfer
import com.quarolix.ladder.Transport

import java.net.InetAddress
import java.net.URI
import java.net.UnknownHostException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import org.amnezia.awg.backend.BackendException
import org.amnezia.awg.backend.GoBackend
import org.amnezia.awg.backend.Tunnel
import org.amnezia.awg.config.Config
import org.amnezia.awg.config.InetNetwork
import org.amnezia.awg.config.Interface
import org.amnezia.awg.config.Peer
import org.amnezia.awg.crypto.Key
import org.amnezia.awg.crypto.KeyPair

class AwgTunnelControl(
    private val backend: GoBackend,
    private val keys: () -> KeyPair,
    private val store: BundleStore,
    private val api: () -> KoraApi,
    /** The host the health probe looks up and asks. */
    private val probeHost: () -> String,
    private val note: (String) -> Unit,
) {
    /**
     * Value equality on location and transport only, so point() can compare a fresh Owner with
     * interfaceOwner; the rung never takes part.
     */
    class Owner(val locationId: Int, val transport: Transport) {
        override fun equals(other: Any?): Boolean =
            other is Owner &&
                locationId == other.locationId &&
                transport == other.transport
        /**
         * Kept consistent with equals so equal owners hash alike.
         */
        override fun hashCode(): Int = 31 * locationId + transport.hashCode()
        override fun toString(): String = "Owner(locationId=$locationId, transport=$transport)"
    }

    /** The scope the health probes run in. */
    private val probeScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /** The single tunnel this control drives through [backend]. */
    private val tunnel = BackendTunnel()

    /** The location and transport the configured interface was last set
     *  up for; null when no interface is up. [point] applies a config
     *  live ([GoBackend.setConfig]) when it matches, and replaces the
     *  interface whole ([GoBackend.replaceInterface]) otherwise. Read by
     *  [probe] to find the resolvers of the current location. */
    @Volatile
    private var interfaceOwner: Owner? = null

    /** The configuration this device would dial [attempt] with. */
    internal fun configFor(attempt: Attempt): Config {
        // A missing bundle or location throws IllegalStateException, which establish and point
        // pass on to their callers.
        val bundle = store.bundle ?: error("no bundle")
        val provisioned = bundle.provision?.locations?.firstOrNull { it.id == attempt.locationId }
            ?: error("location ${attempt.locationId} not provisioned")

        val interfaceBuilder = Interface.Builder()
            .setKeyPair(keys())
            .setMtu(provisioned.mtu)

        val peerAddresses = when (attempt.transport) {
            // A WireGuard attempt falls back to the location's own addresses, while AmneziaWG
            // needs its own peer entry or fails.
            Transport.WIREGUARD ->
                provisioned.peers["wireguard"]
                    ?: ApiPeerAddresses(provisioned.address, provisioned.addressV6)
            Transport.AMNEZIAWG ->
                provisioned.peers["amneziawg"]
                    ?: error("location ${provisioned.id} has no AmneziaWG address for this device")
        }
        // Blank addresses are skipped, so a location without IPv6 adds only its IPv4 address.
        listOf(peerAddresses.address, peerAddresses.addressV6)
            .filter { it.isNotBlank() }
            .forEach { interfaceBuilder.addAddress(InetNetwork.parse(it.trim())) }
        if (provisioned.dns.isNotBlank()) interfaceBuilder.parseDnsServers(provisioned.dns)

        // Only fields present on the attempt are set; absent ones keep the builder's defaults.
        attempt.awg?.let { obf ->
            obf.jc?.let { interfaceBuilder.setJunkPacketCount(it) }
            obf.jmin?.let { interfaceBuilder.setJunkPacketMinSize(it) }
            obf.jmax?.let { interfaceBuilder.setJunkPacketMaxSize(it) }
            obf.s1?.let { interfaceBuilder.setInitPacketJunkSize(it) }
            obf.s2?.let { interfaceBuilder.setResponsePacketJunkSize(it) }
            obf.s3?.let { interfaceBuilder.setCookieReplyPacketJunkSize(it) }
            obf.s4?.let { interfaceBuilder.setTransportPacketJunkSize(it) }
            obf.h1?.let { interfaceBuilder.setInitPacketMagicHeader(it) }
            obf.h2?.let { interfaceBuilder.setResponsePacketMagicHeader(it) }
            obf.h3?.let { interfaceBuilder.setUnderloadPacketMagicHeader(it) }
            obf.h4?.let { interfaceBuilder.setTransportPacketMagicHeader(it) }
            obf.i1?.let { interfaceBuilder.setSpecialJunkI1(it) }
            obf.i2?.let { interfaceBuilder.setSpecialJunkI2(it) }
            obf.i3?.let { interfaceBuilder.setSpecialJunkI3(it) }
            obf.i4?.let { interfaceBuilder.setSpecialJunkI4(it) }
            obf.i5?.let { interfaceBuilder.setSpecialJunkI5(it) }
        }

        // Without a v6 tunnel address, v6 routes are dropped here rather
        // than handed to the tunnel.
        val hasV6 = peerAddresses.addressV6.isNotBlank()
        val peer = Peer.Builder()
            .setPublicKey(Key.fromBase64(provisioned.serverPublicKey))
            .setPreSharedKey(Key.fromBase64(provisioned.presharedKey))
            // Dial the attempt's literal IP when it has one, else its host.
            .parseEndpoint("${attempt.ip ?: attempt.host}:${attempt.port}")
            .setPersistentKeepalive(provisioned.persistentKeepalive)
            .apply {
                provisioned.allowedIps.split(',')
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .filterNot { !hasV6 && it.contains(':') }
                    .forEach { addAllowedIp(InetNetwork.parse(it)) }
            }

        return Config.Builder()
            .setInterface(interfaceBuilder.build())
            .addPeer(peer.build())
            .build()
    }

    /** Bring the datapath up with [attempt]'s configuration, on IO. */
    suspend fun establish(attempt: Attempt) = withContext(Dispatchers.IO) {
        try {
            // configFor runs before setState, so a config error throws before the backend is
            // touched.
            backend.setState(tunnel, Tunnel.State.UP, configFor(attempt))
        } catch (refused: BackendException) {
            // The refusal is rethrown as IllegalStateException with the reason and any format
            // arguments, and the cause is kept.
            throw IllegalStateException(
                "datapath refused: ${refused.reason}" +
                    refused.format.joinToString(" ").let { if (it.isBlank()) "" else " $it" },
                refused,
            )
        }
        // Recorded only after setState succeeds; a refused or failed config throws first and
        // leaves the previous owner in place.
        interfaceOwner = Owner(attempt.locationId, attempt.transport)
    }

    /** Move the already-established datapath to [attempt]. A config for
     *  the interface's current location and transport is applied live
     *  ([GoBackend.setConfig]); any other replaces the configured
     *  interface entirely ([GoBackend.replaceInterface]). See
     *  [interfaceOwner]. */
    suspend fun point(attempt: Attempt) = withContext(Dispatchers.IO) {
        // Rung changes that keep location and transport are applied live; the interface and its
        // addresses are kept.
        if (Owner(attempt.locationId, attempt.transport) == interfaceOwner) {
            try {
                backend.setConfig(tunnel, configFor(attempt))
            } catch (refused: BackendException) {
                throw IllegalStateException(
                    "datapath refused: ${refused.reason}" +
                        refused.format.joinToString(" ").let { if (it.isBlank()) "" else " $it" },
                    refused,
                )
            }
        } else {
            try {
                backend.replaceInterface(tunnel, configFor(attempt))
            } catch (refused: BackendException) {
                throw IllegalStateException(
                    "datapath refused: ${refused.reason}" +
                        refused.format.joinToString(" ").let { if (it.isBlank()) "" else " $it" },
                    refused,
                )
            }
            // Logged so an interface replacement is visible.
            val where = interfaceOwner
                ?.let { prev ->
                    if (attempt.locationId == prev.locationId) "rung ${attempt.rung}"
                    else "location ${attempt.locationId}"
                } ?: "location ${attempt.locationId}"
            // Updated only after replaceInterface succeeds, and after where has read the previous
            // owner, which decides between a rung and a location message.
            interfaceOwner = Owner(attempt.locationId, attempt.transport)
            note("interface replaced for $where (new address), by handover")
        }
    }

    /** Take the datapath down and forget which interface it held. */
    suspend fun teardown() = withContext(Dispatchers.IO) {
        backend.setState(tunnel, Tunnel.State.DOWN, null)
        // Cleared after setState returns; if going down throws, the owner is kept.
        interfaceOwner = null
    }

    /** Runs one [kind] probe against the control host in [probeScope]
     *  and returns its result. */
    suspend fun probe(kind: ProbeKind): ProbeResult {
        val host = probeHost()

        // The IPv4 resolvers provisioned for the location the interface
        // currently serves.
        val dns = interfaceOwner?.let { owner ->
            store.bundle?.provision?.locations?.firstOrNull { it.id == owner.locationId }
                ?.dns
                ?.split(',')?.map { it.trim() }
                ?.mapNotNull { raw ->
                    // Parse the configured IP string structurally rather
                    // than via `InetAddress.getByName(raw)`, so no
                    // resolver runs; a malformed entry is skipped.
                    val parts = raw.split('.')
                    if (parts.size != 4) return@mapNotNull null
                    val bytes = ByteArray(4)
                    for ((i, part) in parts.withIndex()) {
                        val v = part.toIntOrNull() ?: return@mapNotNull null
                        if (v !in 0..255 || part.length !in 1..3) return@mapNotNull null
                        // Octets above 127 become negative bytes. For example, 255 becomes -1, and
                        // getByAddress still reads it as 255.
                        bytes[i] = v.toByte()
                    }
                    InetAddress.getByAddress(bytes)
                }
                // At most two resolvers.
                ?.take(2)
        } ?: emptyList()

        // Flag the running probe as cancelled when the caller is
        // cancelled while waiting for it.
        val cancel = AtomicBoolean(false)
        return try {
            // The probe runs in probeScope, not the caller's scope, so cancelling the caller does
            // not cancel it. The SupervisorJob keeps one failed probe from cancelling the scope
            // for later probes.
            probeScope.async { probeAttempt(cancel, host, dns, kind) }.await()
        } catch (e: CancellationException) {
            // The flag is read only when probeAttempt starts, so a probe already under way still
            // runs to its end.
            cancel.set(true)
            throw e
        }
    }

    /** One [kind] probe of [host], given the resolvers [dns]. */
    private fun probeAttempt(cancel: AtomicBoolean, host: String, dns: List<InetAddress>, kind: ProbeKind): ProbeResult {
        if (cancel.get()) throw CancellationException("probe cancelled")
        return timedHealth(host, "$kind, resolvers ${dns.joinToString()}")
    }

    /** Looks up [host], then asks its health endpoint, timing both;
     *  [label] heads the timing detail of the result. */
    private fun timedHealth(host: String, label: String): ProbeResult {
        val lookupStart = System.nanoTime()
        try {
            // A host may carry a port ("host:8443"); only its name is looked up.
            InetAddress.getAllByName(URI("https://$host").host)
        } catch (e: UnknownHostException) {
            // The message is cut to 120 characters, and the lookup time is still reported.
            return ProbeResult(
                "lookup failed: ${e.message?.take(120) ?: "no message"}; $label, lookup " +
                    "${(System.nanoTime() - lookupStart) / 1_000_000} ms",
                false,
            )
        }
        // Integer division truncates, so 1_900_000 ns reports as 1 ms.
        val lookupMs = (System.nanoTime() - lookupStart) / 1_000_000
        val requestStart = System.nanoTime()
        val outcome = api().health(host)
        val timing = "$label, lookup $lookupMs ms, request ${(System.nanoTime() - requestStart) / 1_000_000} ms"
        return when (outcome) {
            is HealthOutcome.Ok -> ProbeResult(timing, true)
            is HealthOutcome.Intercepted -> ProbeResult("intercepted: ${outcome.why}; $timing", false)
            is HealthOutcome.Unreachable -> ProbeResult(
                "${outcome.cause.javaClass.simpleName}: ${(outcome.cause.message ?: "no message").take(120)}; $timing",
                false,
            )
        }
    }

    /** Bytes received and sent across all peers of the datapath; zero
     *  when no statistics are available. */
    fun transfer(): Transfer {
        // Any failure reading statistics reports zero for both directions instead of throwing.
        val stats = runCatching { backend.getStatistics(tunnel) }.getOrNull()
            ?: return Transfer(0, 0)
        return Transfer(stats.totalRx(), stats.totalTx())
    }

    /** Waits for a handshake newer than [sinceMs], polling every [pollMs], and returns its time. */
    suspend fun awaitHandshakeAfter(sinceMs: Long, pollMs: Long = Budgets().handshakePollMs): Long {
        while (true) {
            val at = lastHandshakeMs()
            if (at > sinceMs) return at
            delay(pollMs)
        }
    }

    /** The bundled implementation's own version, or "?" when it cannot
     *  be read. */
    fun version(): String = runCatching { backend.version }.getOrDefault("?")

    /** The most recent handshake across this datapath's peers, in epoch
     *  millis; 0 when no statistics or peers are available. */
    fun lastHandshakeMs(): Long =
        runCatching { backend.getStatistics(tunnel) }.getOrNull()
            ?.let { stats -> stats.peers().maxOfOrNull { stats.peer(it)?.latestHandshakeEpochMillis ?: 0L } }
            ?: 0L

}
