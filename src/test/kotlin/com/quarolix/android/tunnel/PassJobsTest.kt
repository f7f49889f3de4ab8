package com.quarolix.android.tunnel

import com.quarolix.stubs.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The pass jobs, as the UI sends them to the service over its messenger. */
@RunWith(RobolectricTestRunner::class)
class PassJobsTest : ServiceHarness() {
    @Before
    fun catalogue() {
        // Two locations exist before each redeem, so the provisioned catalogue has two entries
        // unless a test adds another.
        server.addLocation(1, "DE", "Germany", "Frankfurt")
        server.addLocation(2, "NL", "Netherlands", "Amsterdam")
    }

    @Test
    fun redeemStoresThePassAndProvisionsThisDevice() {
        val snapshot = redeemed()
        assertEquals(pass.publicId, snapshot.pass!!.publicId)
        assertEquals("Pixel", snapshot.pass!!.deviceName)
        assertEquals(setOf("Frankfurt", "Amsterdam"), snapshot.locations.map { it.label }.toSet())
        // Once provisioning finishes, every location carries a speed other than "unknown".
        assertTrue(snapshot.locations.all { it.speed != "unknown" })
        val device = pass.devices.single()
        assertEquals("Pixel", device.name)
        // The device the server registered holds the service's key, base64-encoded as the server
        // stores it.
        assertEquals(runtime.keys.get().publicKey.toBase64(), device.publicKey)
        assertEquals(listOf(device.id to true), snapshot.devices.map { it.id to it.isThisDevice })
        assertEquals(TOKEN, runtime.store.bundle!!.token)
    }

    @Test
    fun aBadLinkOrAnUnknownPassShowsAnErrorThatCanBeCleared() {
        // A /p/ path is not a pass link, so this redeem fails as bad_link.
        redeem("https://tunnel-service.example/p/nothing")
        assertEquals("bad_link", Host.await(client) { it.error != null }.error!!.code)
        // Message 17 must clear the error again.
        client.send(17)
        Host.await(client) { it.error == null }

        redeem("https://tunnel-service.example/r/Unknown0000000000000")
        assertEquals("pass_unknown", Host.await(client) { it.error != null && it.busy == null }.error!!.code)
        assertNull(client.snapshot.value.pass)
    }

    @Test
    fun refreshStoresTheFreshPassAndProvisionsAgainWhenTheCatalogueChanges() {
        redeemed()
        pass.renewable = false
        pass.expiresAtMs -= 86_400_000
        server.addLocation(3, "SE", "Sweden", "Stockholm")
        client.send(13)
        val snapshot = Host.await(client) { it.locations.size == 3 && it.busy == null }
        assertFalse(snapshot.pass!!.renewable)
        // Moving the expiry back by 86_400_000 ms, one day, leaves less than 29 days.
        assertTrue(snapshot.pass!!.secondsRemainingAtSync < 29L * 86_400)
        assertEquals(3, runtime.store.bundle!!.provision!!.locations.size)
    }

    @Test
    fun refreshOfAnEndedPassMarksTheBundleUntrusted() {
        redeemed()
        // The pass expired a second ago, so the reload must refuse it yet keep the bundle, marked
        // untrusted.
        pass.expiresAtMs = System.currentTimeMillis() - 1_000
        client.send(13)
        assertEquals("pass_expired", Host.await(client) { it.error != null && it.busy == null }.error!!.code)
        assertFalse(runtime.store.bundle!!.trusted)
        assertEquals("expired", client.snapshot.value.pass!!.status)
    }

    @Test
    fun removingAnotherDeviceRevokesItAndReloadsTheList() {
        // Adds a second device with a 32-byte key of sevens, so the pass has two devices before
        // the removal.
        val other = server.addDevice(pass, "Tablet", ByteArray(32) { 7 })
        assertEquals(2, redeemed().devices.size)
        // The device id travels in the message bundle under device_id.
        client.send(14) { it.putLong("device_id", other.id) }
        val snapshot = Host.await(client) { it.devices.size == 1 && it.busy == null }
        assertTrue(snapshot.devices.single().isThisDevice)
        assertEquals(1, snapshot.pass!!.devicesUsed)
        assertTrue(other.revoked)
    }

    @Test
    fun forgettingThePassClearsPassAndKey() {
        redeemed()
        val key = runtime.keys.get().publicKey
        client.send(15)
        Host.await(client) { it.pass == null && it.devices.isEmpty() }
        assertNull(runtime.store.bundle)
        // The key after forgetting differs from the one before.
        assertNotEquals(key, runtime.keys.get().publicKey)
    }

    @Test
    fun renewOpensTheRenewPageForTheStoredToken() {
        redeemed()
        client.send(18)
        Host.await(client) { true }
        assertEquals("https://tunnel-service.example/r/$TOKEN#renew", shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun provisioningARevokedDeviceMakesANewKeyAndRetriesOnce() {
        redeemed()
        val old = pass.devices.single()
        old.revoked = true
        server.addLocation(3, "SE", "Sweden", "Stockholm")
        client.send(13)
        val snapshot = Host.await(client) { it.locations.size == 3 && it.busy == null }
        val fresh = pass.devices.last()
        assertNotEquals(old.publicKey, fresh.publicKey)
        assertEquals(runtime.keys.get().publicKey.toBase64(), fresh.publicKey)
        assertEquals(listOf(fresh.id), snapshot.devices.filter { it.isThisDevice }.map { it.id })
    }
}
