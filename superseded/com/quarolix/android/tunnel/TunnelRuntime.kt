package com.quarolix.android.tunnel

import android.content.Context
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.quarolix.android.BuildConfig
import com.quarolix.api.ApiException
import com.quarolix.api.DevicesResponse
import com.quarolix.api.HealthOutcome
import com.quarolix.api.KoraApi
import com.quarolix.api.ProvisionResponse
import com.quarolix.ladder.Ladder
import com.quarolix.ladder.LadderControl
import com.quarolix.ladder.OnlineResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Holds the pass ([store]), the device key ([keys]) and the connect [ladder],
 * and recomputes the screen state whenever one of them changes.
 */
class TunnelRuntime(private val context: Context) {

    val store = BundleStore(context)
    val keys = DeviceKeys(context)
    val diagnostics = DiagnosticsLog(context)

    /**
     * The SupervisorJob keeps one failed launch from cancelling the init collector or later
     * launches.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /** What the ladder may ask of the runtime: the device key, the API client and its first host. */
    private val control = LadderControl(keys::get, ::api, ::primaryHost)

    val ladder = Ladder(control)

    /** The app either has a pass or it doesn't. */
    var paired by mutableStateOf(store.get() != null)
        private set

    /** The last user-facing error; setting it refreshes the screen state. */
    var error: String? = null
        set(value) {
            field = value
            rebuild()
        }

    /** API base override (UI settings); null = bake-time default. */
    var baseUrl: String? by mutableStateOf(null)

    /**
     * Serialises provision calls so two taps cannot register the same key twice at once.
     */
    private val provisionLock = Mutex()

    init {
        scope.launch {
            // The error setter and forgetPass also call rebuild; this keeps paired in step with
            // ladder state changes.
            ladder.state.collect { rebuild() }
        }
    }

    /**
     * A new client is built on every call, so a changed baseUrl takes effect on the next request
     * without restarting.
     */
    fun api(): KoraApi = KoraApi(baseUrl ?: BuildConfig.DEFAULT_API_BASE, version = BuildConfig.VERSION_NAME)

    private fun primaryHost(): String = api().hosts.first()

    fun clearError() {
        error = null
    }

    fun rebuild() {
        paired = store.get() != null
    }

    var confirmAction: ConfirmAction? by mutableStateOf(null)
        private set

    fun requestDisconnect() {
        confirmAction = ConfirmAction.Disconnect
    }

    fun requestForgetPass() {
        confirmAction = ConfirmAction.ForgetPass
    }

    fun dismissConfirm() {
        confirmAction = null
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

    /** Store the fetched plan snapshot, or drop it on a malformed body. */
    suspend fun refreshPlan() {
        val entry = store.get() ?: return
        val body = try {
            withContext(Dispatchers.IO) { api().pass(entry.token) }.json
        } catch (_: ApiException) {
            // Only an offline result is logged; a captive portal or a host that answers healthy
            // leaves no note, and the stored snapshot stays as it was in every failure case.
            if (curatedOnlineResult() == OnlineResult.OFFLINE) diagnostics.note("pass refresh failed: offline")
            return
        } ?: return
        // A body that does not parse keeps the previous snapshot instead of overwriting it with
        // nothing.
        val snapshot = PlanSnapshot.fromJsonOrNull(body)
        if (snapshot != null) {
            store.updateSnapshot(snapshot)
        } else {
            diagnostics.note("pass refresh returned an unreadable plan")
        }
    }

    /** Online check over every API host: any healthy host means online, an
     *  intercepted one means a captive portal, otherwise offline. */
    private suspend fun curatedOnlineResult(): OnlineResult = withContext(Dispatchers.IO) {
        // Starts at OFFLINE so that a host list with no entries reports offline; one healthy host
        // returns ONLINE at once, and a later unreachable host never lowers a captive-portal
        // result back to offline.
        var worst = OnlineResult.OFFLINE
        for (host in api().hosts) {
            when (api().health(host)) {
                is HealthOutcome.Ok -> return@withContext OnlineResult.ONLINE
                is HealthOutcome.Intercepted -> worst = OnlineResult.CAPTIVE_PORTAL
                is HealthOutcome.Unreachable -> if (worst != OnlineResult.CAPTIVE_PORTAL) worst = OnlineResult.OFFLINE
            }
        }
        worst
    }

    /** Devices on this pass, for the Devices screen. Throws on failure; the
     *  screen renders the empty state. */
    suspend fun loadDevices(): DevicesResponse {
        // Without a pass there is nothing to ask the server, so an empty list is returned instead
        // of throwing.
        val entry = store.get() ?: return DevicesResponse(emptyList())
        val dev = withContext(Dispatchers.IO) { api().devices(entry.token) }
        return dev
    }

    /** Time of one health check against [host] in milliseconds, or null if it did not answer healthy. */
    suspend fun measureRtt(host: String): Long? {
        val rtt = withContext(Dispatchers.IO) {
            val started = System.nanoTime()
            // The elapsed time counts only a healthy answer; integer division truncates, so 1.9 ms
            // of nanoTime difference reports as 1.
            if (api().health(host) is HealthOutcome.Ok) (System.nanoTime() - started) / 1_000_000 else null
        }
        return rtt
    }

    /** Registers this device's public key against the pass, one registration at a time. */
    suspend fun provision(): ProvisionResponse? = provisionLock.withLock { provisionLocked() }

    @Throws(ApiException::class)
    private suspend fun provisionLocked(): ProvisionResponse? {
        val bundle = store.get() ?: return null
        val response = withContext(Dispatchers.IO) {
            api().provision(bundle.token, keys.get().publicKey.toBase64(), bundle.deviceName)
        }
        return response
    }

    /** One tap on a device: POST the status matching its current state
     *  (revoke if active, restore if not), so the switch always moves in
     *  the direction shown. */
    suspend fun setDeviceStatus(current: String, publicKey: String) {
        val entry = store.get() ?: return
        try {
            // Any status other than the exact string "active" (including an empty one or a
            // different case) is treated as inactive and triggers a restore.
            if (current == "active") {
                api().revokeDevice(entry.token, publicKey)
            } else {
                api().restoreDevice(entry.token, publicKey)
            }
        } catch (e: ApiException) {
            // Only the first 12 characters of the key go into the log, which is enough to tell
            // devices apart; the exception is rethrown so the caller still sees the failure.
            diagnostics.note("device status failed for ${publicKey.take(12)}: ${e.message}")
            throw e
        }
    }

    sealed class ConfirmAction {
        data object Disconnect : ConfirmAction()
        data object ForgetPass : ConfirmAction()
    }

    companion object
}
