package com.quarolix.android.tunnel

import java.security.SecureRandom
import org.amnezia.awg.crypto.Key
import org.amnezia.awg.crypto.KeyFormatException
import org.amnezia.awg.crypto.KeyPair

/**
 * Per-device X25519 keypair. Only the 32-byte private key is kept in the
 * [SecretStore]; it is generated on first use and cached afterwards.
 */
class DeviceKeys(val secrets: SecretStore) {

    @Volatile var cached: KeyPair? = null

    @Synchronized
    fun get(): KeyPair {
        cached?.let { return it }
        val existing = secrets.get(PRIV_FILE)
        val keyPair = if (existing != null) {
            // Stored key material of any length other than 32 bytes is rejected rather than padded
            // or cut.
            if (existing.size != 32) throw KeyFormatException()
            KeyPair(Key.fromBytes(existing))
        } else {
            val priv = ByteArray(32).also { SecureRandom().nextBytes(it) }
            // X25519 scalar clamping
            priv[0] = (priv[0].toInt() and 0xF8).toByte()
            // Clears bit 255 and sets bit 254 of the little-endian scalar; byte 0 had its low
            // three bits cleared above.
            priv[31] = ((priv[31].toInt() and 0x7F) or 0x40).toByte()
            val key = Key.fromBytes(priv)
            val generated = KeyPair(key)
            // Persisted only after the Key is built, so a rejected key is never written.
            secrets.put(PRIV_FILE, key.bytes)
            generated
        }
        // Both branches cache, so later calls skip the store and return the same instance.
        cached = keyPair
        return keyPair
    }

    /** Forgets this device's key; the next [get] makes a new one. */
    @Synchronized
    fun clear() {
        secrets.delete(PRIV_FILE)
        cached = null
    }

    private companion object {
        const val PRIV_FILE = "device.key"
    }
}
