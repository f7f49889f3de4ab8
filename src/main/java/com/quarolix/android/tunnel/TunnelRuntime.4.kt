package com.quarolix.android.tunnel

import android.content.Context
import android.net.VpnService
import android.util.Log
import com.quarolix.android.tunnel.ipc.Snapshot
import com.quarolix.android.tunnel.ipc.UiError
import com.quarolix.android.tunnel.ipc.UiLocation
import com.quarolix.android.tunnel.ipc.UiPass
import com.quarolix.android.tunnel.ipc.UiState
import com.quarolix.api.ApiException
import com.quarolix.api.ApiProvisionedLocation
import com.quarolix.api.KoraApi
import com.quarolix.ladder.Attempt
import com.quarolix.ladder.AwgParams
import com.quarolix.ladder.ConnectRequest
import com.quarolix.ladder.Ladder
import com.quarolix.ladder.LadderState
import com.quarolix.ladder.LocationPlan
import com.quarolix.ladder.Policy
import com.quarolix.ladder.Transport
import java.io.IOException
import java.net.InetAddress
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import org.amnezia.awg.backend.GoBackend

/**
 * The console's model. It owns the [BundleStore], the [Ladder] and the tunnel [control], and
 * folds all of their state into the immutable [Snapshot] the UI renders.
 */
class TunnelRuntime(val app: Context) {

  /**
   * SupervisorJob keeps one failed child from cancelling the others; failures are only noted in
   * diagnostics.
   */
  val scope = CoroutineScope(
    SupervisorJob() + Dispatchers.Default +
      CoroutineExceptionHandler { _, e -> diagnostics.note("uncaught ${e.javaClass.simpleName}: ${e.message}") }
  )

  val store: BundleStore
  val keys: DeviceKeys
  val diagnostics: DiagnosticsLog
  val control: AwgTunnelControl
  val ranker: RttRanker
  val ladder: Ladder

  init {
    val secrets = SecretStore(app)
    store = BundleStore(secrets)
    keys = DeviceKeys(secrets)
    diagnostics = DiagnosticsLog(secrets)
    val memory = PersistedNetworkMemory(store) { System.currentTimeMillis() }
    val backend = GoBackend(app)
    // The rebuild callback lets tunnel events re-render the snapshot.
    control = AwgTunnelControl(backend, keys::get, store, ::api, ::primaryHost) { rebuild() }
    val matcher = NetworkIdentity(app, store.salt)
    ranker = RttRanker()
    ladder = Ladder(scope, { System.currentTimeMillis() }, LadderHost(this), control, matcher, memory, diagnostics)
  }

  val _snapshot = MutableStateFlow(Snapshot())

  // UI-only transient state, folded into every snapshot.
  var busy: String? = null
  var error: com.quarolix.android.tunnel.ipc.UiError? = null
  val apiLock = Mutex()

  init {
    // One connection per request: no pooled keep-alive connections.
    System.setProperty("http.keepAlive", "false")
    diagnostics.note("tunnel process started; build local; datapath ${control.version()}")
    // Any new diagnostics line re-renders so the log view stays current.
    diagnostics.listener = { rebuild() }
    // Re-render on every ladder state change.
    scope.launch { ladder.state.collect { rebuild() } }
    // Always-on: the system starts the tunnel without the UI.
    GoBackend.setAlwaysOnCallback { connect(null, true) }
    rebuild()
  }

  fun api(): KoraApi {
    // Falls back to the default host when no bundle or an empty host list is stored.
    val hosts = store.bundle?.apiHosts?.takeIf { it.isNotEmpty() } ?: listOf("api.tunnel.example")
    return KoraApi(hosts)
  }

  /** The first API host of the stored bundle. */
  private fun primaryHost(): String = store.bundle?.apiHosts?.firstOrNull() ?: "api.tunnel.example"

  // —————————————————————————————————————————————————————————————— state

  @Synchronized
  fun rebuild() {
    val b = store.bundle
    val locations = b?.provision?.locations.orEmpty()
    val labels = labels(locations)
    val rttMs = b?.rttMs
    val reachable = locations.filter { it.available }
    val bestMs = reachable.mapNotNull { rttMs?.get(it.id) }.minOrNull()
    val uiLocations = locations.map { l ->
      val ms = rttMs?.get(l.id)
      val quality = when {
        ms == null -> "unknown"
        // A location counts as slower only past 60 ms and beyond both 20% and 15 ms over the best
        // reachable one. With best 50: 80 ms is ok (limit max(60, 65)), 160 ms is slow (over 150
        // and over 100).
        bestMs != null && ms > 60 && ms > maxOf(bestMs * 6 / 5, bestMs + 15) ->
          if (ms > 150 && ms > bestMs * 2) "slow" else "ok"
        else -> "fast"
      }
      UiLocation(
        id = l.id, country = l.country, countryName = l.countryName, city = l.city,
        label = labels.getValue(l.id), available = l.available, quality = quality
      )
    }.sortedWith(compareBy<UiLocation> { !it.available }.thenBy { b?.rttMs?.get(it.id) ?: Long.MAX_VALUE })
    _snapshot.value = Snapshot(
      state = uiState(ladder.state.value),
      pass = b?.let { stored ->
        val p = stored.pass
        UiPass(
          publicId = p.publicId, plan = p.plan, status = p.status,
          expiresAt = p.expiresAt, secondsRemaining = p.secondsRemaining,
          syncedAtMs = stored.passSyncedAtMs, renewable = p.renewable,
          devicesUsed = stored.provision?.devicesUsed ?: 0,
          devicesAllowed = stored.provision?.devicesAllowed ?: 0,
          deviceName = stored.deviceName
        )
      },
      locations = uiLocations,
      chosenLocationId = b?.chosenLocationId,
      busy = busy,
      error = error,
      devices = b?.devices.orEmpty(),
      log = diagnostics.uiLines(),
      vpnPermission = VpnService.prepare(app) != null,
      datapathVersion = control.version()
    )
  }

  // —————————————————————————————————————————————————————————————— operations

  /** Mints this device's tunnels, then refreshes endpoints, latency and the device list. */
  private suspend fun provisionLocked() {
    val b = store.bundle ?: return
    val resp = try {
      withContext(Dispatchers.IO) { api().provision(b.anchorId, b.deviceId, DeviceKeys.list(b)) }
    } catch (e: ApiException) {
      // Only a revoked device key is recovered here; every other API error propagates to the
      // caller.
      if (e.code != "device_revoked") throw e
      // The server revoked our device key: drop the keypair and provision again under a fresh one.
      diagnostics.note("device key revoked; generating a new keypair")
      // Clearing both the stored key and the cached copy under the keys lock makes the next get()
      // produce a fresh keypair before the retry lists keys again.
      synchronized(keys) {
        keys.secrets.delete("device.key")
        keys.cached = null
      }
      // A second failure, including another revocation, is not caught and propagates.
      withContext(Dispatchers.IO) { api().provision(b.anchorId, b.deviceId, DeviceKeys.list(b)) }
    }
    diagnostics.note(
      "provisioned ${resp.locations.size} location(s) as device ${resp.device.id} " +
        "(${resp.devicesUsed} of ${resp.devicesAllowed})"
    )
    store.update {
      // A provision without a policy keeps the previously stored policy instead of clearing it.
      copy(provision = resp, policy = resp.policy ?: policy, locationsExpireAtMs = null)
    }
    // Both need the fresh provision written above.
    resolveEndpoints(resp.locations)
    measureRtt(resp.locations)
    // The device list is optional: its failure is only noted, so provisioning still counts as
    // done.
    try {
      loadDevices()
    } catch (e: ApiException) {
      diagnostics.note("devices: ${e.code}")
    } catch (e: IOException) {
      diagnostics.note("devices: unreachable (${e.javaClass.simpleName})")
    }
    rebuild()
  }

  /** Remembers each location's resolved endpoint IP. */
  private suspend fun resolveEndpoints(locations: List<ApiProvisionedLocation>) {
    withContext(Dispatchers.IO) {
      val ips = locations.mapNotNull { l ->
        runCatching { InetAddress.getByName(l.endpoint.substringBeforeLast(':')).hostAddress }
          .getOrNull()?.let { l.id to it }
      }.toMap()
      // Merges into the existing map so locations missing from this pass keep their last known IP.
      if (ips.isNotEmpty()) {
        // Reads and writes the bundle under the store lock so a concurrent save of another field
        // is not lost.
        synchronized(store) {
          store.bundle?.let { store.save(it.copy(endpointIps = it.endpointIps + ips)) }
        }
      }
    }
  }

  /** Marks an operation as in progress and re-renders. */
  private fun working(what: String) {
    busy = what
    rebuild()
  }

  /** devices: list this pass's devices and mark which is this phone. */
  suspend fun loadDevices() {
    val b = store.bundle ?: return
    val resp = withContext(Dispatchers.IO) { api().listDevices(b.anchorId) }
    val myKey = keys.get().publicKey.toBase64()
    store.update { copy(devices = resp.devices.map { it.copy(me = it.publicKey == myKey) }) }
    rebuild()
  }

  // —————————————————————————————————————————————————————————————— internals

  suspend fun measureRtt(locations: List<ApiProvisionedLocation>) {
    val rtt = ranker.measure(locations)
    // An empty measurement leaves the previous rtt values in place.
    if (rtt.isNotEmpty()) {
      synchronized(store) {
        store.bundle?.let { store.save(it.copy(rttMs = rtt)) }
      }
    }
  }

  /** Orders this pass's locations into plans and hands them to the ladder. */
  fun connect(locationId: Int?, coldStart: Boolean) {
    val b = store.bundle
    val provision = b?.provision
    if (b == null || provision == null) {
      fail("not_redeemed", "Enter your pass link first.")
      return
    }

    // VPN consent must be granted first: until then prepare() returns an Intent the UI has to
    // start. Bail to the UI before any other work.
    if (VpnService.prepare(app) != null) {
      rebuild()
      return
    }

    // Order: available locations first, then fastest measured; sorting is stable.
    synchronized(store) { store.bundle?.let { store.save(it.copy(chosenLocationId = locationId)) } }
    val locations = provision.locations
    val alt = b.alternateUdpPorts
    val rttMs = b.rttMs
    val endpointIps = b.endpointIps
    val labels = labels(locations)
    val plans = locations.map { l ->
      val ip = l.endpointIp ?: endpointIps[l.id]
      val endpoint = l.endpoint.substringBeforeLast(':')
      // A missing or non-numeric port falls back to 51820.
      val defaultPort = l.endpoint.substringAfterLast(':').toIntOrNull() ?: 51820

      // One attempt per port: the first WireGuard port is rung 1, the rest rung 2, and every
      // AmneziaWG port rung 3. WireGuard falls back to the endpoint's port plus the
      // alternate UDP ports; AmneziaWG needs a matching peer.
      val ports = (l.transports.firstOrNull { it.kind == "wireguard" }?.ports?.takeIf { it.isNotEmpty() }
        ?: (listOf(defaultPort) + alt)).distinct()
      val amnezia = l.transports.firstOrNull { it.kind == "amneziawg" }
        ?.takeIf { l.peers.containsKey("amneziawg") }
      val attempts = buildList {
        ports.forEachIndexed { i, port ->
          add(
            Attempt(
              locationId = l.id, rung = if (i == 0) 1 else 2,
              transport = Transport.WIREGUARD, endpoint = endpoint,
              ip = ip, port = port, awg = null,
            )
          )
        }
        if (amnezia != null) {
          amnezia.ports?.distinct()?.forEach { port ->
            val awg = amnezia.params?.let {
              AwgParams(
                it.jc, it.jmin, it.jmax, it.s1, it.s2, it.s3, it.s4,
                it.h1, it.h2, it.h3, it.h4, it.i1, it.i2, it.i3, it.i4, it.i5
              )
            }
            add(
              Attempt(
                locationId = l.id, rung = 3, transport = Transport.AMNEZIAWG,
                endpoint = endpoint, ip = ip, port = port, awg = awg,
              )
            )
          }
        }
      }
      LocationPlan(
        id = l.id, label = labels.getValue(l.id), available = l.available, attempts = attempts
      )
    }.sortedWith(compareBy<LocationPlan> { !it.available }.thenBy { rttMs[it.id] ?: Long.MAX_VALUE })
    // 0 means automatic selection.
    val chosen = locationId != null && locationId != 0
    // A chosen id that matches no plan gives an empty location list.
    val ordered = if (chosen) plans.filter { it.id == locationId } else plans

    diagnostics.note(
      if (chosen) "connect: chosen location $locationId" else "connect: auto"
    )
    val policy = Policy(b.policy.obfuscateFirstIn.toSet())
    val req = ConnectRequest(
      locations = ordered,
      chosen = chosen,
      policy = policy,
      coldStart = coldStart,
    )
    // Replaces any connect still running.
    ladder.connect(req)
    // Announce the selection.
    rebuild()
  }

  fun fail(code: String, message: String) {
    Log.w("App/Runtime", "$code: $message")
    diagnostics.note("error $code: $message")
    error = UiError(code, message)
    rebuild()
  }

  // —————————————————————————————————————————————————————————————— projections

  companion object {
    @Volatile
    private var instance: TunnelRuntime? = null

    /** Process-wide singleton. */
    fun get(app: Context): TunnelRuntime = instance ?: synchronized(this) {
      // Double-checked: the volatile read skips the lock once set; the second check stops two
      // threads each building a runtime.
      instance ?: TunnelRuntime(app).also { instance = it }
    }

    /** LadderState → the UI's flat state union. */
    fun uiState(state: LadderState): UiState = when (state) {
      is LadderState.Idle -> UiState("idle")
      is LadderState.CheckingOnline -> UiState("checking_online")
      is LadderState.WifiNeedsSignIn -> UiState("wifi_needs_sign_in")
      is LadderState.DeviceOffline -> UiState("device_offline")
      is LadderState.Establishing -> UiState("establishing")
      is LadderState.Connecting -> UiState("connecting", state.locationId, state.label, state.rung)
      is LadderState.Connected -> UiState(
        "connected", state.locationId, state.label, state.rung, state.sinceMs
      )
      is LadderState.Reconnecting -> UiState(
        "reconnecting", state.locationId, state.label, state.rung
      )
      is LadderState.CantReach -> UiState("cant_reach", chosen = state.chosen)
      is LadderState.CouldNotStart -> UiState("could_not_start")
    }
  }
}
