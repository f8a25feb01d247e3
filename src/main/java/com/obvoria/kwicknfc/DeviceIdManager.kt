package com.obvoria.kwicknfc

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.provider.Settings
import android.util.Log

import java.security.MessageDigest
import java.util.UUID

/**
 * Manages device identification
 * Generates and stores a unique device identifier that remains consistent across app restarts
 */
object DeviceIdManager {
    private const val TAG = "DeviceIdManager"
    private const val PREFS_NAME = "device_id_prefs"
    private const val KEY_DEVICE_ID = "unique_device_id"
    private const val KEY_GENERATED_UUID = "generated_uuid"

    /**
     * Get or generate a unique device ID
     * This ID will remain consistent across app restarts
     */
    fun getUniqueDeviceId(context: Context): String {
        val prefs = getPreferences(context)

        // Check if we already have a stored device ID
        val existingId = prefs.getString(KEY_DEVICE_ID, null)
        // A stored ID wins over everything else, so the result stays fixed until clearDeviceId
        // runs.
        if (!existingId.isNullOrEmpty() && isValidDeviceId(existingId)) {
            Log.d(TAG, "Using stored device ID")
            return existingId
        }

        // Try to get Android ID first
        val androidId = getAndroidId(context)
        if (androidId.isNotEmpty() && isValidAndroidId(androidId)) {
            Log.d(TAG, "Using Android ID")
            saveDeviceId(context, androidId)
            return androidId
        }

        // Generate our own unique ID if Android ID is not available or invalid
        val generatedId = generateDeviceBasedUuid(context)
        Log.d(TAG, "Using generated device-based UUID")
        saveDeviceId(context, generatedId)
        return generatedId
    }

    /**
     * Get the Android ID
     */
    @SuppressLint("HardwareIds")
    private fun getAndroidId(context: Context): String {
        return try {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
            Log.e(TAG, "Failed to get Android ID: ${e.message}")
            ""
        }
    }

    /**
     * Generate a device-based UUID using available device characteristics
     */
    @SuppressLint("HardwareIds")
    private fun generateDeviceBasedUuid(context: Context): String {
        val prefs = getPreferences(context)

        // Check if we already generated a UUID
        val existingUuid = prefs.getString(KEY_GENERATED_UUID, null)
        // Reusing the stored UUID keeps this ID stable across calls without rebuilding the device
        // string.
        if (!existingUuid.isNullOrEmpty()) {
            return existingUuid
        }

        // Combine multiple device characteristics to create a more stable UUID
        val deviceIdentifier = buildString {
            append(Build.MANUFACTURER)
            append(Build.MODEL)
            append(Build.DEVICE)
            append(Build.BOARD)
            append(Build.HARDWARE)

            // Add installation time as additional entropy
            val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            // The install time changes on every reinstall, so the same hardware gets a different
            // generated ID after reinstalling.
            append(packageInfo.firstInstallTime)
        }

        val uuid = generateHashBasedUuid(deviceIdentifier)

        // Store the generated UUID
        prefs.edit().putString(KEY_GENERATED_UUID, uuid).apply()

        return uuid
    }

    /**
     * Generate a UUID from a hash of device characteristics
     */
    private fun generateHashBasedUuid(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hashBytes = digest.digest(input.toByteArray())

            // Take first 16 bytes for UUID
            val uuidBytes = hashBytes.copyOf(16)

            // Create UUID from bytes
            UUID.nameUUIDFromBytes(uuidBytes).toString()
        } catch (e: Exception) {
            // A random UUID cannot be reproduced, so its stability depends on the caller
            // persisting it.
            Log.e(TAG, "Failed to generate hash-based UUID: ${e.message}")
            // Final fallback to random UUID
            UUID.randomUUID().toString()
        }
    }

    /**
     * Check if the Android ID is valid and usable
     */
    private fun isValidAndroidId(androidId: String): Boolean {
        // Android ID should not be empty, too short, or the known non-unique value
        return androidId.isNotEmpty() &&
                androidId != "9774d56d682e549c" &&
                androidId.length >= 8
    }

    /**
     * Check if a stored device ID is valid
     */
    private fun isValidDeviceId(deviceId: String): Boolean {
        // Stored values shorter than 8 characters are ignored and the ID is worked out again.
        return deviceId.isNotEmpty() && deviceId.length >= 8
    }

    /**
     * Save the device ID to preferences
     */
    private fun saveDeviceId(context: Context, deviceId: String) {
        getPreferences(context).edit()
            .putString(KEY_DEVICE_ID, deviceId)
            .apply()

        Log.d(TAG, "Device ID saved: ${deviceId.take(8)}...")
    }

    /**
     * Get SharedPreferences instance
     */
    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    }

    /**
     * Get a shortened, upper-case device ID for display purposes
     */
    fun getShortDeviceId(context: Context): String {
        val fullId = getUniqueDeviceId(context)
        // Android IDs give 12 characters. A UUID such as "1a2b3c4d-5e6f-..." gives "1A2B3C4D5E6",
        // which is 11 characters once the dash is dropped.
        return fullId.take(12).replace("-", "").uppercase()
    }

    /**
     * Clear stored device ID
     */
    fun clearDeviceId(context: Context) {
        // This also removes the generated UUID, so without a usable Android ID the next call may
        // produce a new ID.
        getPreferences(context).edit().clear().apply()
        Log.d(TAG, "Device ID cleared")
    }

    /**
     * Get device information
     */
    fun getDeviceInfo(): String {
        return "${Build.MANUFACTURER} ${Build.MODEL} (${Build.DEVICE})"
    }
}
