/*
 * Opens an encrypted SharedPreferences store in the file "secret_shared_prefs_file", whose master
 * key uses the default MasterKey alias with AES-256 GCM and no padding. If opening fails, it calls
 * deleteMasterKey, deletes or clears the file, and calls itself once more. The retrying flag
 * allows only that one extra attempt, so a second failure reaches the caller. deleteMasterKey
 * calls KeyStore methods by reflection, with names built by decodeString, and logs ordinary
 * exceptions instead of throwing them.
 */
package io.weldaria.terminalsdk.data.local

import android.content.Context
import android.content.SharedPreferences
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Log

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import java.security.KeyStore

internal object EncryptedPreferencesGenerator : IEncryptedPreferencesGenerator {

    private val encodedChars = charArrayOf()
    private val decodeSeed = -7537905578282363855L

    /** Set during the one attempt made after cleanup, whose failure is rethrown. */
    private var retrying = false

    /**
     * On the first failure, anything thrown while building the key spec, master key or store leads
     * to cleanup and exactly one retry. On the retry, the same failure is rethrown.
     */
    override fun generateEncryptedSharedPreferences(context: Context): SharedPreferences {
        try {
            val keyGen = KeyGenParameterSpec.Builder(
                MasterKey.DEFAULT_MASTER_KEY_ALIAS,
                KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                .setKeySize(256)
                .build()

            val masterKey = MasterKey.Builder(context)
                .setKeyGenParameterSpec(keyGen)
                .build()

            // The file name must match the one used in the cleanup below, or the retry would
            // reopen the same unreadable file.
            return EncryptedSharedPreferences.create(
                context,
                "secret_shared_prefs_file",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            )
        } catch (e: Exception) {
            // Stops further recursion: a failure during the retry goes straight to the caller.
            if (retrying) throw e
            deleteMasterKey()
            try {
                context.deleteSharedPreferences("secret_shared_prefs_file")
            } catch (deleteException: Exception) {
                // Fall back to clearing the file when it cannot be deleted
                context.getSharedPreferences("secret_shared_prefs_file", Context.MODE_PRIVATE).edit()
                    .clear().apply()
            }
            // The finally block resets the flag even if the retry throws, so a later call again
            // gets its own one retry.
            retrying = true
            try {
                return generateEncryptedSharedPreferences(context)
            } finally {
                retrying = false
            }
        }
    }

    /**
     * Failures here are only logged, so the retry still runs when removing the key fails.
     */
    private fun deleteMasterKey() {
        try {
            val keyStoreType = "AndroidKeyStore"
            // The same 22 characters at offset 0 name the class in all three lookups. The method
            // names come from the slices at offsets 22, 33 and 37.
            val keyStore = Class.forName(decodeString(22, 0, 52113.toChar()))
                .getMethod(decodeString(11, 22, 0.toChar()), String::class.java)
                .invoke(null, keyStoreType)

            Class.forName(decodeString(22, 0, 52113.toChar()))
                .getMethod(decodeString(4, 33, 0.toChar()), KeyStore.LoadStoreParameter::class.java)
                .invoke(keyStore, null as KeyStore.LoadStoreParameter?)

            val masterKeyAlias = MasterKey.DEFAULT_MASTER_KEY_ALIAS
            Class.forName(decodeString(22, 0, 52113.toChar()))
                .getMethod(decodeString(11, 37, 0.toChar()), String::class.java)
                .invoke(keyStore, masterKeyAlias)
        } catch (thrown: Throwable) {
            // Reflective calls wrap failures; report the underlying cause
            val failure = thrown.cause ?: thrown
            // Errors are rethrown. Exceptions, unwrapped from the reflection wrapper, are logged.
            if (failure !is Exception) throw failure
            Log.e("EncryptedPrefs", "Failed to delete master key: ${failure.message}")
        }
    }

    // Decodes a slice of the encoded character table into a string
    private fun decodeString(length: Int, offset: Int, key: Char): String {
        val mask = 0xce530cc3789521ebUL.toLong()
        val decoded = LongArray(length)
        var index = 0
        while (index < length) {
            // Each table character is XORed with the mask and cut to 16 bits, then XORed with the
            // index times (mask xor decodeSeed) and with the key's code.
            decoded[index] = (encodedChars[index + offset].code.toLong() xor mask).toInt().toChar().code.toLong() xor
                (index.toLong() * (mask xor decodeSeed)) xor key.code.toLong()
            index++
        }
        val chars = CharArray(length)
        index = 0
        while (index < length) {
            // Only the low 16 bits of each value are kept.
            chars[index] = decoded[index].toInt().toChar()
            index++
        }
        return String(chars)
    }
}
