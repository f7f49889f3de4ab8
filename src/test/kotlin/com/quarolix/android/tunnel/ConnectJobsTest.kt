package com.quarolix.android.tunnel

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.VpnService
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.telephony.TelephonyManager
import com.quarolix.android.app.ConnectOptions
import com.quarolix.android.tunnel.ipc.Snapshot
import com.quarolix.ladder.Budgets
import com.quarolix.ladder.LadderState
import com.quarolix.stubs.ApiServer
import com.quarolix.stubs.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowVpnService
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Connect, stay connected and disconnect, through the ladder, the datapath stand-in and the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class ConnectJobsTest : ServiceHarness() {
    /**
     * Location 1 is added before each test, and its ports are the ones port() indexes into.
     */
    private lateinit var frankfurt: ApiServer.Location

    @Before
    fun consentAndCellularNetwork() {
        frankfurt = server.addLocation(1, "DE", "Germany", "Frankfurt")
        frankfurt.keepaliveSeconds = 1
        ShadowVpnService.setPrepareResult(null)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val cellular = ShadowNetworkCapabilities.newInstance()
        shadowOf(cellular).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
        shadowOf(cellular).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The active network is reported as cellular with internet, so every test connects from
        // the same kind of network.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, cellular)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkOperator("26201")
        // Short budgets let rung fallbacks, probes and stall checks play out within the waits
        // these tests use; three rungs at 1_500 ms each come to 4.5 s.
        runtime.ladder.budgets = Budgets(
            firstRungOnUnknownNetworkMs = 1_500, perRungMs = 1_500, probeMs = 2_000,
            monitorIntervalMs = 200, keepaliveIntervalMs = 1_000, unansweredKeepalives = 2,
        )
    }

    /**
     * Sends the connect message and returns the first snapshot that satisfies until. By default
     * that is the first connected one, while the failure tests pass ended instead.
     */
    private fun connect(locationId: Int? = null, stealth: Boolean = false, until: (Snapshot) -> Boolean = { it.state.kind == "connected" }): Snapshot {
        client.send(11, ConnectOptions(locationId, stealth))
        return Host.await(client, 20_000, until)
    }

    private fun disconnect() {
        client.send(12)
        Host.await(client) { it.state.kind == "idle" }
    }

    /**
     * True once the state kind is neither idle nor one of the in-progress kinds, so a wait can
     * stop at whichever failure state the ladder settles on.
     */
    private fun ended(snapshot: Snapshot) = snapshot.state.kind !in setOf("idle", "checking_online", "establishing", "connecting", "reconnecting")

    /**
     * WireGuard ports come first and AmneziaWG ports after them. In these tests rung 1 uses index
     * 0, rung 2 uses index 1 and the stealth rung 3 uses index 2.
     */
    private fun port(location: ApiServer.Location, index: Int) = (location.wireguardPorts + location.amneziawgPorts)[index].localPort

    @Test
    fun connectsAutomaticallyOnRungOne() {
        redeemed()
        val connected = connect()
        assertEquals("Frankfurt", connected.state.label)
        assertEquals(1, connected.state.rung)
        assertTrue(server.received[port(frankfurt, 0)]!!.isNotEmpty())
    }

    @Test
    fun aSilentRungOneFallsBackAndTheRungThatWorkedComesFirstNextTime() {
        redeemed()
        // Rung 1's port gives no answer, so there is no handshake and the ladder has to fall back.
        server.silentPorts += port(frankfurt, 0)
        assertEquals(2, connect().state.rung)
        disconnect()
        server.silentPorts.clear()
        // Rung 1 works again, yet rung 2 is chosen, because the rung that last worked is tried
        // first.
        assertEquals(2, connect().state.rung)
    }

    @Test
    fun stealthConnectsOnAmneziaWgWithItsParams() {
        redeemed()
        val connected = connect(stealth = true)
        assertEquals(3, connected.state.rung)
        // Junk datagrams, then the initiation: 15 junk bytes (S1) and the H1 magic header.
        val sent = server.received[port(frankfurt, 2)]!!.toList()
        assertTrue(sent.size > 3)
        // Looks for a datagram of 15 junk bytes plus 36 more, whose first four bytes after the
        // junk, read little-endian, equal the expected header value.
        assertTrue(sent.any { it.size == 15 + 36 && ByteBuffer.wrap(it, 15, 4).order(ByteOrder.LITTLE_ENDIAN).int == 1811016522 })
    }

    @Test
    fun aCountryThatObfuscatesFirstStartsAtStealth() {
        pass.obfuscateFirstIn = listOf("IR")
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("ir")
        redeemed()
        assertEquals(3, connect().state.rung)
    }

    @Test
    fun theEntryRungIsCappedStealthGoesBeforeRungTwoAndOnlyTheFailedRungIsForgotten() {
        pass.obfuscateFirstIn = listOf("IR")
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("ir")
        // Amsterdam has no AmneziaWG ports, so it has no stealth rung to start at.
        val amsterdam = server.addLocation(2, "NL", "Netherlands", "Amsterdam", amneziawgPortCount = 0)
        redeemed()
        // The country asks for stealth first, but the entry is capped at rung 2, and the next
        // check shows that rung 1's port is never touched.
        assertEquals(2, connect(locationId = 2).state.rung)
        assertTrue(server.received[port(amsterdam, 0)].isNullOrEmpty())
        disconnect()

        // Stealth is silent at Frankfurt. The next two checks show that stealth was tried before
        // rung 2 and that rung 1 never was.
        server.silentPorts += port(frankfurt, 2)
        assertEquals(2, connect(locationId = 1).state.rung)
        assertTrue(server.received[port(frankfurt, 2)]!!.isNotEmpty())
        assertTrue(server.received[port(frankfurt, 0)].isNullOrEmpty())
        disconnect()

        server.silentPorts.clear()
        // Now only rung 2 fails, so Frankfurt's remembered rung 2 gives way to rung 3.
        server.silentPorts += port(frankfurt, 1)
        assertEquals(3, connect(locationId = 1).state.rung)
        // Frankfurt's memory moved to rung 3 while Amsterdam's rung 2 stayed, so only the rung
        // that failed was forgotten.
        assertEquals(setOf(1 to 3, 2 to 2), runtime.store.bundle!!.memory.map { it.locationId to it.rung }.toSet())
    }

    @Test
    fun aChosenLocationIsTheOnlyOneTried() {
        val amsterdam = server.addLocation(2, "NL", "Netherlands", "Amsterdam")
        redeemed()
        val connected = connect(locationId = 2)
        assertEquals("Amsterdam" to 2, connected.state.label to connected.state.locationId)
        assertEquals(2, connected.chosenLocationId)
        assertTrue(server.received[port(frankfurt, 0)].isNullOrEmpty())
        assertTrue(server.received[port(amsterdam, 0)]!!.isNotEmpty())
    }

    @Test
    fun eachWayOfNotConnectingHasItsState() {
        redeemed()
        // With all three of Frankfurt's ports silent, every rung fails for the only location.
        server.silentPorts += (0..2).map { port(frankfurt, it) }
        assertEquals("cant_reach", connect(until = ::ended).state.kind)
        // triedLocationIds holds only location 1, the only one in the catalogue. chosen is false
        // because no locationId was passed.
        assertEquals(LadderState.CantReach(chosen = false, triedLocationIds = listOf(1)), runtime.ladder.state.value)

        disconnect()
        server.signInPage = true
        assertEquals("wifi_needs_sign_in", connect(until = ::ended).state.kind)

        disconnect()
        server.setOnline(false)
        assertEquals("device_offline", connect(until = ::ended).state.kind)

        disconnect()
        server.setOnline(true)
        server.signInPage = false
        server.silentPorts.clear()
        server.addLocation(2, "NL", "Netherlands", "Amsterdam").mtu = 100
        // Message 13, followed by a wait for two locations with nothing busy, lets the service
        // know about Amsterdam before connecting to it. Its MTU of 100 is what this step expects
        // to end in could_not_start.
        client.send(13)
        Host.await(client) { it.locations.size == 2 && it.busy == null }
        assertEquals("could_not_start", connect(locationId = 2, until = ::ended).state.kind)
    }

    @Test
    fun aStallWithAFailedProbeMovesOnToTheNextRung() {
        redeemed()
        connect()
        // After connecting, every port goes silent and the server goes offline, so the tunnel
        // stalls and the probe fails.
        server.silentPorts += (0..2).map { port(frankfurt, it) }
        server.setOnline(false)
        val log = Host.await(client, 20_000) { it.state.kind == "cant_reach" }.diagnostics.map { it.text }
        val stall = log.indexOfFirst { it.startsWith("loc=1 rung=1") && "stalled and the probe failed" in it }
        // The log line right after rung 1's stall must already concern rung 2 of location 1, so
        // the ladder moved on instead of retrying rung 1.
        assertTrue(log.drop(stall + 1).first().startsWith("loc=1 rung=2"))
    }

    @Test
    fun disconnectTakesTheDatapathDownForGood() {
        redeemed()
        connect()
        disconnect()
        val sent = server.received.values.sumOf { it.size }
        // Waits past the 1 s keepalive settings, which gives any datapath still running time to
        // send. The datagram count must stay what it was at disconnect.
        Thread.sleep(1_500)
        assertEquals("idle", Host.await(client) { true }.state.kind)
        assertEquals(sent, server.received.values.sumOf { it.size })
    }

    @Test
    fun theSystemRevokingStopsTheTunnelAndAlwaysOnStartsItAgain() {
        redeemed()
        connect()
        // onRevoke is the callback the system uses to take the VPN away. The service must drop to
        // idle.
        service.get().onRevoke()
        Host.await(client) { it.state.kind == "idle" }

        // The first start has no intent. The second carries VpnService.SERVICE_INTERFACE, the
        // action the system uses when it starts an always-on VPN, and only after it does the test
        // wait for connected.
        service.startCommand(0, 1)
        service.withIntent(Intent(VpnService.SERVICE_INTERFACE)).startCommand(0, 2)
        val connected = Host.await(client, 20_000) { it.state.kind == "connected" }
        // The reconnect lands on rung 1, the same rung as the first connect.
        assertEquals(1, connected.state.rung)
    }

    @Test
    fun aDestroyedServicePushesNoMoreSnapshots() {
        // A second service instance, separate from the harness's, gets its own client messenger
        // and is destroyed before anything happens.
        val earlier = Host.createService(app)
        val pushed = ArrayList<Int>()
        earlier.get().clients += Messenger(Handler(Looper.getMainLooper()) { pushed += it.what; true })
        earlier.destroy()
        redeemed()
        // Redeeming through the live service must push no message to the destroyed instance's
        // messenger.
        assertEquals(emptyList<Int>(), pushed)
    }
}
