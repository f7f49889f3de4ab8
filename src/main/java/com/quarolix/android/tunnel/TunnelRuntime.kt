package com.quarolix.android.tunnel

import android.content.Context
import android.net.VpnService
import android.util.Log
import com.quarolix.android.BuildConfig
import com.quarolix.android.tunnel.ipc.Snapshot
import com.quarolix.android.tunnel.ipc.UiDevice
import com.quarolix.android.tunnel.ipc.UiError
import com.quarolix.android.tunnel.ipc.UiLocation
import com.quarolix.android.tunnel.ipc.UiPass
import com.quarolix.android.tunnel.ipc.UiState
import com.quarolix.api.ApiException
import com.quarolix.api.ApiProvisionedLocation
import com.quarolix.api.KoraApi
import com.quarolix.api.PassLink
import com.quarolix.ladder.Attempt
import com.quarolix.ladder.AwgParams
import com.quarolix.ladder.ConnectRequest
import com.quarolix.ladder.Ladder
import com.quarolix.ladder.LadderState
import com.quarolix.ladder.LocationPlan
import com.quarolix.ladder.Policy
import com.quarolix.ladder.Transport
import java.io.IOException
import java.net.Inet4Address
import java.net.InetAddress
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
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
    // Tunnel events are noted in the log, whose listener re-renders.
    control = AwgTunnelControl(backend, keys::get, store, ::api, ::primaryHost) { diagnostics.note(it) }
    val networkIdentity = NetworkIdentity(app, store.salt)
    ranker = RttRanker()
    ladder = Ladder(scope, { System.currentTimeMillis() }, LadderHost(this), control, networkIdentity, memory, diagnostics)
  }

  private val _snapshot = MutableStateFlow(Snapshot())
  val snapshot: StateFlow<Snapshot> get() = _snapshot

  // UI-only transient state, folded into every snapshot.
  var busy: String? = null
  var error: UiError? = null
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
    GoBackend.setAlwaysOnCallback { connect(store.bundle?.chosenLocationId, false) }
    rebuild()
  }

  fun api(): KoraApi {
    // Falls back to the default host when no bundle or an empty host list is stored.
    val hosts = store.bundle?.apiHosts?.takeIf { it.isNotEmpty() } ?: listOf(BuildConfig.DEFAULT_API_BASE)
    return KoraApi(hosts)
  }

  /** The first API host of the stored bundle. */
  private fun primaryHost(): String = store.bundle?.apiHosts?.firstOrNull() ?: BuildConfig.DEFAULT_API_BASE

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
        label = labels.getValue(l.id), available = l.available, speed = quality
      )
    }.sortedWith(compareBy<UiLocation> { !it.available }.thenBy { b?.rttMs?.get(it.id) ?: Long.MAX_VALUE })
    _snapshot.value = Snapshot(
      state = uiState(ladder.state.value),
      pass = b?.let { stored ->
        val p = stored.pass
        UiPass(
          publicId = p.publicId, plan = p.plan, status = p.status,
          expiresAt = p.expiresAt, secondsRemainingAtSync = p.secondsRemaining,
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
      diagnostics = diagnostics.uiLines(),
      vpnPermissionNeeded = VpnService.prepare(app) != null,
      datapathVersion = control.version()
    )
  }

  // —————————————————————————————————————————————————————————————— operations

  /** Mints this device's tunnels, then refreshes endpoints, latency and the device list. */
  internal suspend fun provisionLocked() {
    val b = store.bundle ?: return
    val resp = try {
      withContext(Dispatchers.IO) { api().provision(b.token, keys.get().publicKey.toBase64(), b.deviceName) }
    } catch (e: ApiException) {
      // Only a revoked device key is recovered here; every other API error propagates to the
      // caller.
      if (e.code != "device_revoked") throw e
      // The server revoked our device key: drop the keypair and provision again under a fresh one.
      diagnostics.note("device key revoked; generating a new keypair")
      // Clearing both the stored key and the cached copy under the keys lock makes the next get()
      // produce a fresh keypair before the retry provisions again.
      keys.clear()
      // A second failure, including another revocation, is not caught and propagates.
      withContext(Dispatchers.IO) { api().provision(b.token, keys.get().publicKey.toBase64(), b.deviceName) }
    }
    diagnostics.note(
      "provisioned ${resp.locations.size} location(s) as device ${resp.device.id} " +
        "(${resp.devicesUsed} of ${resp.devicesAllowed})"
    )
    store.update {
      // A provision without a policy, hosts or ports keeps the previously stored ones instead of
      // clearing them.
      it.copy(
        provision = resp, policy = resp.policy ?: it.policy, apiHosts = resp.apiHosts.ifEmpty { it.apiHosts },
        alternateUdpPorts = resp.alternateUdpPorts.ifEmpty { it.alternateUdpPorts },
      )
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

  /**
   * Resolves the endpoint names the API sent no address for and remembers each location's IP,
   * noting when an address changed or a name did not resolve.
   */
  internal suspend fun resolveEndpoints(locations: List<ApiProvisionedLocation>) {
    withContext(Dispatchers.IO) {
      val unpinned = locations.filter { it.endpointIp == null }
      val resolved: Map<Int, String> = unpinned.mapNotNull { location ->
        val host = location.endpoint.substringBeforeLast(':')
        // A lookup failure drops only that location. An IPv4 address is preferred,
        // otherwise the first address returned.
        runCatching { InetAddress.getAllByName(host) }
          .getOrNull()
          ?.let { all -> (all.firstOrNull { it is Inet4Address } ?: all.firstOrNull())?.hostAddress }
          ?.let { location.id to it }
      }.toMap()
      val current = store.bundle?.endpointIps ?: emptyMap()
      // Includes ids not stored before, as well as ids whose stored address differs.
      val fresh = resolved.filter { (id, ip) -> current[id] != ip }
      // Merges into the existing map so locations missing from this pass keep their last known IP.
      if (resolved.isNotEmpty()) {
        // Reads and writes the bundle under the store lock so a concurrent save of another field
        // is not lost.
        synchronized(store) {
          store.bundle?.let { store.save(it.copy(endpointIps = it.endpointIps + resolved)) }
        }
      }
      // Adds a note only if an address changed or some names failed to resolve. For
      // example, 3 unpinned with 2 resolved gives "resolved 2 of 3".
      if (unpinned.isNotEmpty() && (fresh.isNotEmpty() || resolved.size < unpinned.size)) {
        diagnostics.note(
          "resolved ${resolved.size} of ${unpinned.size} endpoint name(s) the API had no address for" +
            (if (fresh.isNotEmpty()) ", ${fresh.size} changed" else ""),
        )
      }
    }
  }

  /** Marks an operation as in progress and re-renders. */
  internal fun working(what: String?) {
    busy = what
    rebuild()
  }

  /** devices: list this pass's devices and mark which is this phone. */
  suspend fun loadDevices() {
    val b = store.bundle ?: return
    val resp = withContext(Dispatchers.IO) { api().listDevices(b.token) }
    val myKey = keys.get().publicKey.toBase64()
    store.update {
      it.copy(devices = resp.devices.map { e ->
        UiDevice(e.id, e.name, e.kind, e.createdAt, e.revocable, isThisDevice = e.publicKey == myKey)
      })
    }
    rebuild()
  }

  /** Redeems a pass link: stores the pass under this device's name, then provisions this device. */
  suspend fun redeem(link: String, deviceName: String) {
    val token = PassLink.tokenFrom(link)
    if (token == null) {
      fail("bad_link", "That is not a pass link.")
      return
    }
    // The lock serializes API work, so two redeems cannot save bundles over each other.
    apiLock.withLock {
      working("redeeming")
      try {
        // With no saved bundle or an empty host list, the built-in default host is the only
        // host tried.
        val hosts = store.bundle?.apiHosts.orEmpty().ifEmpty { listOf(BuildConfig.DEFAULT_API_BASE) }
        val redeem = withContext(Dispatchers.IO) {
          KoraApi.redeemPass(
            apiHosts = hosts,
            passToken = token,
          )
        }
        diagnostics.note("redeemed pass ${redeem.pass.publicId} (${redeem.pass.status})")
        // An empty host list in the reply keeps the hosts used for this request, so the saved
        // bundle always has at least one host.
        val apiHosts = redeem.apiHosts.ifEmpty { hosts }
        store.save(StoredBundle(
          token = token,
          deviceName = deviceName.ifBlank { "Android phone" },
          pass = redeem.pass,
          passSyncedAtMs = System.currentTimeMillis(),
          alternateUdpPorts = redeem.alternateUdpPorts,
          policy = redeem.policy,
          apiHosts = apiHosts,
        ))
        // The bundle is saved before provisioning, so a failure while provisioning still
        // leaves the redeemed pass stored.
        busy = "provisioning"; rebuild()
        provisionLocked()
        error = null
        rebuild()
      } catch (e: ApiException) {
        fail(e.code, e.message ?: e.code)
      } catch (e: IOException) {
        fail("unreachable", "Could not reach Lumen. Check your connection and try again.")
      } finally {
        working(null)
      }
    }
  }

  /** Unlinks one of this account's devices and stores the device counts the server reports back. */
  suspend fun revokeDevice(id: Long) {
    // With no stored bundle there is nothing to authenticate the request, so the call returns
    // without taking the lock or changing state.
    val bundle = store.bundle ?: return
    // Holding apiLock serializes this request with other API calls made under the same lock.
    apiLock.withLock {
      working("removing device")
      try {
        try {
          val r = withContext(Dispatchers.IO) { api().revokeDevice(bundle.token, id) }
          // The server's counts replace the stored ones.
          store.update { it.copy(
            provision = it.provision?.copy(devicesUsed = r.devicesUsed, devicesAllowed = r.devicesAllowed),
          ) }
          diagnostics.note("removed device $id (${r.devicesUsed} of ${r.devicesAllowed})")
          // The list is reloaded so the removed device leaves it.
          loadDevices()
          error = null
          rebuild()
        } catch (e: ApiException) {
          fail(e.code, e.message ?: e.code)
        } catch (e: IOException) {
          fail("unreachable", "Could not reach Kora VPN.")
        }
      } catch (e: Throwable) {
        // Clear the busy state before letting any other failure escape.
        working(null)
        throw e
      }
      // Reached after success or a handled ApiException or IOException; only other
      // throwables skip this.
      busy = null
      rebuild()
    }
  }

  fun forgetPass() {
    // Tear the tunnel down first, then wipe locally.
    scope.launch {
      // The disconnect finishes before the pass and the key are wiped, so the ladder never
      // runs against a cleared store or key.
      ladder.disconnect()
      store.clear()
      keys.clear()
      diagnostics.note("pass forgotten on this device")
      error = null
      rebuild()
    }
  }

  // —————————————————————————————————————————————————————————————— internals

  suspend fun measureRtt(locations: List<ApiProvisionedLocation>) {
    val rtt = ranker.measure(locations)
    // An empty measurement leaves the previous rtt values in place.
    if (rtt.isNotEmpty()) {
      synchronized(store) {
        store.bundle?.let { store.save(it.copy(rttMs = rtt.mapKeys { (location, _) -> location.id })) }
      }
    }
  }

  /** Orders this pass's locations into plans and hands them to the ladder. */
  fun connect(locationId: Int?, forceStealth: Boolean) {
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
      val host = l.endpoint.substringBeforeLast(':')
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
              transport = Transport.WIREGUARD, host = host,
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
                host = host, ip = ip, port = port, awg = awg,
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
      forceStealth = forceStealth,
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

  /**
   * One display label per location: its name, else city, else country; labels that repeat are
   * numbered in id order.
   */
  private fun labels(locations: List<ApiProvisionedLocation>): Map<Int, String> {
    val names = locations.sortedBy { it.id }.map { l ->
      l.id to (listOf(l.name, l.city, l.countryName).firstOrNull { it.isNotBlank() } ?: l.country)
    }
    val counts = names.groupingBy { it.second }.eachCount()
    val seen = HashMap<String, Int>()
    return names.associate { (id, name) ->
      id to if (counts.getValue(name) > 1) "$name ${seen.merge(name, 1, Int::plus)}" else name
    }
  }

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
