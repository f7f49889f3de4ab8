package com.quarolix.android.tunnel

import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import java.security.KeyStore
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

/** The AES key that seals the [SecretStore], kept in the Android keystore. */
object Keys {
    const val SECRET_KEY_ALIAS = "quarolix.secrets"

    /** The key under [alias], generated in the keystore on first use. */
    fun getOrCreateAesKey(alias: String): SecretKey {
        // load(null) initialises the AndroidKeyStore provider, which takes no file or password.
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
        (keyStore.getKey(alias, null) as SecretKey?)?.let { return it }
        // Reached only when no key exists under alias, so an existing key is never replaced.
        val generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
        // Randomized encryption stays on: SecretStore takes a fresh IV from each cipher.
        generator.init(
            KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build(),
        )
        // The key material stays in the keystore. The handle works only for AES/GCM without
        // padding.
        return generator.generateKey()
    }
}
