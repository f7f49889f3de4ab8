package com.quarolix.android.tunnel

import java.security.SecureRandom

/**
 * Persists the [StoredBundle] in the [SecretStore] and owns the 32-byte
 * per-install salt, generated once and kept in the same store.
 */
class BundleStore(val secrets: SecretStore) {

    /**
     * Unknown keys are ignored so that stored JSON carrying extra fields still decodes instead of
     * being dropped as unreadable.
     */
    val json = kotlinx.serialization.json.Json { ignoreUnknownKeys = true }

    @Volatile var bundle: StoredBundle? = null

    val salt: ByteArray

    init {
        // Load the stored bundle (null if absent or unreadable).
        bundle = secrets.getString(BUNDLE_FILE)?.let {
            runCatching { json.decodeFromString(StoredBundle.serializer(), it) }.getOrNull()
        }
        // Salt: reuse the stored 32 bytes if present; else generate and persist.
        val storedSalt = secrets.get(SALT_FILE)
        // The stored salt is reused at any length; only a missing entry triggers generation.
        salt = if (storedSalt != null) {
            storedSalt
        } else {
            val fresh = ByteArray(32).also { SecureRandom().nextBytes(it) }
            // The salt is persisted before use so every later instance reads back the same bytes.
            secrets.put(SALT_FILE, fresh)
            fresh
        }
    }

    /** Serializes [b] to JSON, stores it and makes it the current bundle. */
    @Synchronized
    fun save(b: StoredBundle) {
        val raw = json.encodeToString(StoredBundle.serializer(), b).toByteArray(Charsets.UTF_8)
        // The store is written before the field changes, so a failing put leaves the previous
        // bundle current.
        secrets.put(BUNDLE_FILE, raw)
        bundle = b
    }

    /** Atomic read-modify-write; does nothing while no bundle is stored. */
    @Synchronized
    fun update(transform: (StoredBundle) -> StoredBundle) {
        // With no bundle stored the transform is never called and nothing is written.
        val current = bundle ?: return
        save(transform(current))
    }

    /** Forgets the stored bundle; the salt is kept. */
    @Synchronized
    fun clear() {
        secrets.delete(BUNDLE_FILE)
        bundle = null
    }

    private companion object {
        const val BUNDLE_FILE = "bundle.json"
        const val SALT_FILE = "salt"
    }
}
