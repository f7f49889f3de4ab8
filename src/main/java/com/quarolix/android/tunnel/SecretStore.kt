/*
 * Stores named byte values as files under noBackupFilesDir/secrets, AES-GCM encrypted with a key
 * fetched on first use. put seals with a fresh IV; get splits the stored bytes into IV and
 * ciphertext before decrypting; one lock serializes put, get and delete.
 */
package com.quarolix.android.tunnel

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec

/**
 * Small local secret store, encrypted with AES-GCM.
 * Ciphertext files live in noBackupFilesDir.
 */
class SecretStore(context: Context) {
    private val dir = File(context.noBackupFilesDir, "secrets").apply { mkdirs() }
    private val lock = Any()
    private val key: SecretKey by lazy { Keys.getOrCreateAesKey(Keys.SECRET_KEY_ALIAS) }

    // File layout: one byte IV length, the IV, then the ciphertext.
    fun put(name: String, value: ByteArray) = synchronized(lock) {
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        val iv = cipher.iv
        val sealed = cipher.doFinal(value)
        // Writing to a .tmp file and renaming afterwards keeps a half-written file off the real
        // name.
        val out = File(dir, "$name.tmp")
        FileOutputStream(out).use { stream ->
            stream.write(iv.size)
            stream.write(iv)
            stream.write(sealed)
        }
        if (!out.renameTo(File(dir, name))) error("could not replace $name")
    }

    fun get(name: String): ByteArray? = synchronized(lock) {
        val file = File(dir, name)
        if (!file.exists()) return null
        val data = file.readBytes()
        // An empty file is treated like a missing one.
        if (data.isEmpty()) return null
        val ivSize = data[0].toInt()
        // With a 12-byte IV, byte 0 holds 12, the IV spans bytes 1 to 12, and the ciphertext
        // starts at 13.
        val start = ivSize + 1
        val iv = data.copyOfRange(1, start)
        val sealed = data.copyOfRange(start, data.size)
        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(128, iv))
        cipher.doFinal(sealed)
    }

    /**
     * Returns null whenever get does.
     */
    fun getString(name: String): String? = get(name)?.toString(Charsets.UTF_8)

    fun delete(name: String) {
        synchronized(lock) {
            File(dir, name).delete()
        }
    }

    companion object
}
