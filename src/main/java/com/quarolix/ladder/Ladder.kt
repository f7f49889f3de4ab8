/*
 * Runs one connect attempt at a time as a coroutine: each call to connect first cancels and waits
 * for the previous run, then checks that the device is online, filters the requested locations and
 * walks each one's attempts from a chosen entry rung. The tunnel interface is brought up once and
 * then only re-pointed between attempts, tracked by the shared established flag that disconnect
 * also clears. A rung counts as working after a handshake within its budget and a passing probe;
 * it is then remembered for the hashed network signature and monitored until traffic stalls and a
 * probe fails, after which the walk resumes at the next attempt. Progress is published through a
 * state flow and every decision is written to the diagnostics log.
 */
package com.quarolix.ladder

import android.net.Network
import android.net.NetworkCapabilities
import com.quarolix.android.tunnel.AwgTunnelControl
import com.quarolix.android.tunnel.DiagnosticsLog
import com.quarolix.android.tunnel.NetworkIdentity
import com.quarolix.android.tunnel.PersistedNetworkMemory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import java.security.MessageDigest
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

/**
 * The failure ladder. For each location it starts at an entry rung (remembered for this
 * network, or chosen from the policy), walks the attempts upward, keeps the first one that
 * handshakes and passes a probe through the tunnel, and then watches it until it stalls.
 */
class Ladder(
    private val scope: CoroutineScope,
    private val clock: Clock,
    private val online: OnlineCheck,
    private val tunnel: AwgTunnelControl,
    private val network: NetworkIdentity,
    private val memory: PersistedNetworkMemory,
    private val log: DiagnosticsLog,
) {
    /** Whether the tunnel interface has been brought up; later attempts only re-point it. */
    private var established = false

    /**
     * Read at each use rather than copied, so a replacement assigned during a run affects the
     * budgets read after that point.
     */
    var budgets: Budgets = Budgets()

    /**
     * Writable backing for state; only this class changes it.
     */
    private val _state = MutableStateFlow<LadderState>(LadderState.Idle)
    /** Public UI state. */
    val state: StateFlow<LadderState> get() = _state

    /**
     * The most recently launched connect; each new connect chains off it, so at most one run is
     * meant to drive the tunnel at a time.
     */
    private var job: Job? = null

    /** Starts the ladder for [request]. Replaces any connect still running. */
    fun connect(request: ConnectRequest) {
        // Captured before job is reassigned, so the new coroutine can cancel and wait for the old
        // one rather than itself.
        val previous = job
        job = scope.launch {
            // Waiting here means the old run has finished unwinding before the new one reads or
            // changes established and the tunnel.
            previous?.cancelAndJoin()
            run(request)
        }
    }

    /** Tear down the tunnel and return to Idle. Safe to call repeatedly. */
    suspend fun disconnect() {
        // The running connect is stopped first, so it cannot bring the interface up again.
        job?.cancelAndJoin()
        // Teardown only happens when the interface was brought up. Clearing the flag makes the
        // next run repeat the online check and call establish again.
        if (established) {
            withContext(Dispatchers.IO) { tunnel.teardown() }
            established = false
        }
        log(null, null, null, "disconnected")
        _state.value = LadderState.Idle
    }

    /** Runs the ladder over the request's locations until one connects or all fail. */
    private suspend fun run(request: ConnectRequest) {
        // Skipped while the interface is already up, so a run over an established tunnel goes
        // straight to the locations.
        if (!established) {
            _state.value = LadderState.CheckingOnline
            when (online.check()) {
                OnlineResult.ONLINE -> Unit
                OnlineResult.CAPTIVE_PORTAL -> {
                    log(null, null, null, "online check: captive portal; ladder not started")
                    _state.value = LadderState.WifiNeedsSignIn
                    return
                }
                OnlineResult.OFFLINE -> {
                    log(null, null, null, "online check: device offline; ladder not started")
                    _state.value = LadderState.DeviceOffline
                    return
                }
            }
        }

        val signature = networkSignature()
        val country = networkCountry()
        val now = clock.nowMs()
        // Only available locations with at least one attempt are kept, in request order. A chosen
        // request tries just the first; otherwise up to maxAutoLocations, e.g. five available and
        // a limit of 3 gives the first three.
        val candidates = request.locations
            .filter { it.available && it.attempts.isNotEmpty() }
            .take(if (request.chosen) 1 else budgets.maxAutoLocations)
        if (candidates.isEmpty()) {
            log(null, null, null, "no location to try")
            _state.value = LadderState.CantReach(chosen = request.chosen, triedLocationIds = emptyList())
            return
        }
        // True if any rung is remembered on this network; it selects which budget the first rung
        // gets below.
        val knownNetwork = signature != null && memory.highestRungOn(now, signature) != null

        val tried = mutableListOf<Int>()
        var escalated = false
        var workedRung: Int? = null
        // After a location fails completely, escalated is set, so later locations skip the entry
        // policy. They start at the rung that last connected, or rung 3, capped by their own
        // maxRung: with nothing worked and maxRung 2 that is min(3, 2) = 2.
        for (plan in candidates) {
            tried.add(plan.id)
            // Rung 3 is the stealth rung.
            val entry = when {
                request.forceStealth -> minOf(plan.maxRung, 3)
                !escalated -> entryRung(plan, request.policy, signature, country)
                else -> minOf(workedRung ?: 3, plan.maxRung)
            }
            // Forced stealth is written to memory before trying, so the remembered value logged
            // next already reflects it.
            if (request.forceStealth && signature != null) {
                memory.remember(plan.id, entry, clock.nowMs(), signature)
            }
            val remembered = signature?.let { memory.rungFor(plan.id, clock.nowMs(), it) }
            log(
                plan.id, entry, null,
                "trying ${plan.label}: entry rung $entry (remembered=${remembered ?: "none"}, country=${country ?: "?"})",
            )
            // Entering at rung 3 without force appends the rung-2 attempts after all higher ones.
            // Attempt rungs [1, 2, 2, 3, 4] with entry 3 give the order [3, 4, 2, 2].
            val fallback =
                if (entry == 3 && !request.forceStealth) plan.attempts.filter { it.rung == 2 } else emptyList()
            val order = plan.attempts.filter { it.rung >= entry } + fallback

            var fellBack = false
            var index = 0
            while (index < order.size) {
                val attempt = order[index]
                index++
                if (attempt.rung < entry && !fellBack) {
                    log(plan.id, attempt.rung, null, "rung $entry failed here; falling back to rung ${attempt.rung}")
                    fellBack = true
                }
                _state.value = LadderState.Connecting(plan.id, rung = attempt.rung, port = attempt.port, label = plan.label)
                // Taken before establish or point, so a handshake that completes during that call
                // still counts as after the start.
                val startedMs = clock.nowMs()
                try {
                    // A failure before the interface was ever up ends the whole run with
                    // CouldNotStart. Once it is up, a failed re-point just moves on to the next
                    // attempt.
                    if (!established) {
                        _state.value = LadderState.Establishing
                        tunnel.establish(attempt)
                        established = true
                        log(plan.id, attempt.rung, attempt.port, "interface up")
                        _state.value = LadderState.Connecting(plan.id, rung = attempt.rung, port = attempt.port, label = plan.label)
                    } else {
                        tunnel.point(attempt)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Throwable) {
                    // If the run was cancelled while the call failed with some other exception,
                    // this throws instead of logging a rung failure.
                    currentCoroutineContext().ensureActive()
                    if (!established) {
                        log(plan.id, attempt.rung, attempt.port, "could not bring the interface up: ${describe(e)}")
                        _state.value = LadderState.CouldNotStart
                        return
                    }
                    log(plan.id, attempt.rung, attempt.port, "could not move the tunnel: ${describe(e)}; next rung")
                    continue
                }

                currentCoroutineContext().ensureActive()
                val transport = attempt.transport.name.lowercase(Locale.ROOT)
                log(
                    plan.id, attempt.rung, attempt.port,
                    "attempt $transport ${attempt.ip ?: attempt.host}:${attempt.port}",
                )
                // Rung 1 on a network with nothing remembered uses firstRungOnUnknownNetworkMs;
                // every other attempt uses perRungMs.
                val budget =
                    if (attempt.rung == 1 && !knownNetwork) budgets.firstRungOnUnknownNetworkMs else budgets.perRungMs
                val handshakeAt = waitForHandshake(startedMs, budget)
                if (handshakeAt == null) {
                    log(plan.id, attempt.rung, attempt.port, "no handshake within $budget ms; next rung")
                    // Only a remembered rung equal to this failed one is dropped; a different
                    // remembered rung is kept.
                    forgetIfRemembered(plan.id, attempt.rung, signature)
                    continue
                }
                log(plan.id, attempt.rung, attempt.port, "handshake after ${handshakeAt - startedMs} ms")

                val probe = probeWithin(ProbeKind.CONNECT)
                if (!probe.ok) {
                    log(plan.id, attempt.rung, attempt.port, "probe through the tunnel failed (${probe.why}); next rung")
                    forgetIfRemembered(plan.id, attempt.rung, signature)
                    continue
                }
                // Without a signature nothing is remembered, so later runs on that network fall
                // back to the policy entry rung.
                if (signature != null) {
                    memory.remember(plan.id, attempt.rung, clock.nowMs(), signature)
                }
                workedRung = attempt.rung
                log(plan.id, attempt.rung, attempt.port, "connected to ${plan.label}")
                _state.value = LadderState.Connected(plan.id, plan.label, attempt.rung, attempt.port, clock.nowMs())

                // monitor returns only after a stall followed by a failed probe. The loop then
                // continues with order[index], the attempt after this one, and when none is left
                // it falls through to the location-failed log.
                val why = monitor(handshakeAt, attempt)
                val next = order.getOrNull(index)
                val then = if (next != null) "re-entering at rung ${next.rung}" else "no rung left here"
                log(plan.id, attempt.rung, attempt.port, "stalled and the probe failed ($why); $then")
                forgetIfRemembered(plan.id, attempt.rung, signature)
                if (next != null) {
                    _state.value = LadderState.Reconnecting(plan.id, rung = next.rung, port = next.port, label = plan.label)
                }
            }
            log(plan.id, null, null, "every rung failed at ${plan.label}")
            escalated = true
        }
        log(null, null, null, "can't reach: tried ${tried.size} location(s)")
        // Reported only after every candidate location has run out of attempts.
        _state.value = LadderState.CantReach(chosen = request.chosen, triedLocationIds = tried)
    }

    /** The rung to start a location at: remembered for this network, else stealth if the network or country calls for it. */
    private fun entryRung(plan: LocationPlan, policy: Policy, signature: String?, country: String?): Int {
        // Precedence: a rung remembered for this location, then rung 3 if any location on this
        // network has needed 3 or more, then rung 3 if the country is listed in the policy
        // (compared case-insensitively), else rung 1.
        val now = clock.nowMs()
        val rung = when {
            signature != null && memory.rungFor(plan.id, now, signature) != null ->
                memory.rungFor(plan.id, now, signature)!!
            signature != null && (memory.highestRungOn(now, signature) ?: 0) >= 3 -> 3
            country != null &&
                policy.obfuscateFirstIn.map { it.uppercase(Locale.ROOT) }.contains(country.uppercase(Locale.ROOT)) -> 3
            else -> 1
        }
        // maxOf keeps the range valid when maxRung is below 1. A remembered rung 4 with maxRung 3
        // becomes 3.
        return rung.coerceIn(1, maxOf(1, plan.maxRung))
    }

    /** A salted hash identifying the current underlying (non-VPN) network, or null if it can't be told. */
    private fun networkSignature(): String? {
        val connectivity = network.connectivity
        val telephony = network.telephony
        var current: Network? = connectivity.activeNetwork
        val capabilities = current?.let { connectivity.getNetworkCapabilities(it) }
        // When the active network is missing or is itself a VPN, the first non-VPN network with
        // internet capability is used instead.
        if (capabilities == null || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
            current = connectivity.allNetworks.firstOrNull { candidate ->
                val caps = connectivity.getNetworkCapabilities(candidate)
                caps != null && !caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN) &&
                    caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            }
        }
        val caps = current?.let { connectivity.getNetworkCapabilities(it) } ?: return null
        // Cellular networks are keyed by the operator code; a blank code makes the signature null.
        val raw = if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            val operator = telephony?.networkOperator ?: ""
            if (operator.isBlank()) return null
            "cellular:$operator"
        } else {
            val kind = when {
                caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
                else -> "other"
            }
            // Other transports are keyed by kind and the default-route gateway address; with no
            // such route there is no signature.
            val gateway = connectivity.getLinkProperties(current)
                ?.routes
                ?.firstOrNull { it.isDefaultRoute && it.gateway != null }
                ?.gateway
                ?.hostAddress
                ?: return null
            "$kind:$gateway"
        }
        // The salt is hashed before the raw key. The first 12 digest bytes become 24 lowercase hex
        // characters.
        val digest = MessageDigest.getInstance("SHA-256")
        digest.update(network.salt)
        digest.update(raw.toByteArray(Charsets.UTF_8))
        return digest.digest().take(12).joinToString("") { "%02x".format(it) }
    }

    /**
     * Null when there is no telephony service or the country code is blank; otherwise upper-cased
     * to match the policy comparison.
     */
    private fun networkCountry(): String? =
        network.telephony?.networkCountryIso?.takeIf { it.isNotBlank() }?.uppercase(Locale.ROOT)

    /** The time of the first handshake after [sinceMs], or null if none came within [timeoutMs]. */
    private suspend fun waitForHandshake(sinceMs: Long, timeoutMs: Long): Long? =
        withTimeoutOrNull(timeoutMs) { tunnel.awaitHandshakeAfter(sinceMs) }

    /** Watches a connected tunnel and returns the reason once it stalls and a probe fails. */
    private suspend fun monitor(handshakeAtMs: Long, attempt: Attempt): String {
        var lastHandshake = handshakeAtMs
        // Baseline counters for the totals in the holding log; previous tracks only the last
        // interval.
        val start = tunnel.transfer()
        var previous = start
        val startedMs = clock.nowMs()
        var lastRxMs = startedMs
        var marks = 0
        var sentSinceRx = false
        while (true) {
            delay(budgets.monitorIntervalMs)
            val now = clock.nowMs()
            val current = tunnel.transfer()
            val tx = current.txBytes
            val rx = current.rxBytes
            // maxOf keeps the latest handshake time from moving backward.
            lastHandshake = maxOf(lastHandshake, tunnel.lastHandshakeMs())
            if (rx != previous.rxBytes) {
                lastRxMs = now
                sentSinceRx = false
            }
            // Checked after the rx branch, so an interval where both counters moved leaves
            // sentSinceRx true.
            if (tx != previous.txBytes) {
                sentSinceRx = true
            }
            val held = now - startedMs
            val marksMs = budgets.holdMarksMs
            // Progress is logged at each time in holdMarksMs, then every holdEveryMsAfterMarks.
            // Marks [60000, 300000] with an interval of 600000 give a third mark at 900000 and a
            // fourth at 1500000.
            val mark = if (marks < marksMs.size) {
                marksMs[marks]
            } else {
                (marksMs.lastOrNull() ?: 0L) + budgets.holdEveryMsAfterMarks * (marks - marksMs.size + 1)
            }
            if (held >= mark) {
                marks++
                log(
                    attempt.locationId, attempt.rung, attempt.port,
                    "holding ${held / 60000} min: rx ${bytes(rx - start.rxBytes)}, tx ${bytes(tx - start.txBytes)}, " +
                        "last handshake ${(now - lastHandshake) / 1000} s ago",
                )
            }
            val staleHandshake = now - lastHandshake > budgets.stallHandshakeAgeMs
            // For example, a keepaliveIntervalMs of 25000 with 2 unanswered keepalives flags a
            // stall after 50000 ms without received bytes.
            val unanswered = now - lastRxMs >= budgets.keepaliveIntervalMs * budgets.unansweredKeepalives
            // A stall counts only if something was sent since the last receive, so an idle tunnel
            // is never probed.
            if (sentSinceRx && (staleHandshake || unanswered)) {
                // Resetting lastRxMs means a passing probe starts a new unanswered window instead
                // of probing again at the next tick.
                lastRxMs = now
                val probe = probeWithin(ProbeKind.STALL)
                if (!probe.ok) return probe.why
                sentSinceRx = false
            }
            previous = current
        }
    }

    /**
     * A probe that does not finish within probeMs becomes a failed result carrying the timeout as
     * its reason.
     */
    private suspend fun probeWithin(kind: ProbeKind): ProbeResult =
        withTimeoutOrNull(budgets.probeMs) { tunnel.probe(kind) }
            ?: ProbeResult("no answer within ${budgets.probeMs} ms", false)

    /** Drops the remembered rung for [locationId] on [signature] if it is the one that just failed. */
    private fun forgetIfRemembered(locationId: Int, rung: Int, signature: String?) {
        if (signature == null) return
        val remembered = memory.rungFor(locationId, clock.nowMs(), signature)
        if (remembered != null && remembered == rung) {
            memory.forget(locationId, signature)
        }
    }

    /**
     * Each entry is stamped with the injected clock, so log times match the times used in ladder
     * decisions.
     */
    private fun log(locationId: Int?, rung: Int?, port: Int?, message: String) {
        log.record(LogEntry(clock.nowMs(), locationId, rung, port, message))
    }

    companion object {
        @JvmStatic
        fun bytes(count: Long): String = when {
            count >= 1_000_000L -> String.format(Locale.ROOT, "%.1f MB", count / 1e6)
            count >= 1_000L -> String.format(Locale.ROOT, "%.1f kB", count / 1000.0)
            else -> "$count B"
        }

        /** The exception's type and message, plus its root cause if there is one. */
        @JvmStatic
        fun describe(e: Throwable): String {
            val base = "${e.javaClass.simpleName}: ${e.message ?: "(no message)"}"
            // Walks the cause chain to its deepest element; intermediate causes are left out of
            // the description.
            val root = generateSequence(e.cause) { it.cause }.lastOrNull()
            if (root != null && root !== e) {
                return "$base (caused by ${root.javaClass.simpleName}: ${root.message ?: "(no message)"})"
            }
            return base
        }
    }
}
