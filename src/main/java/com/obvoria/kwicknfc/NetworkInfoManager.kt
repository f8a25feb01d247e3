package com.obvoria.kwicknfc

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL

/**
 * Public address of the device, as seen from the KwickNFC home host (the host CallHome reports
 * to). CallHome sends it with the device report.
 */
object NetworkInfoManager {
    private const val TAG = "NetworkInfoManager"

    /** Echo endpoint of the home host: answers the caller's address as plain text. */
    private val IP_ECHO_URL get() = HomeHost.url("ip.php")
    private const val TIMEOUT_MS = 5_000

    /**
     * Blocks for the network call, so it must run off the main thread. Returns "unknown" when the
     * host cannot be reached or answers anything but 200 with a non-blank body.
     */
    fun getPublicIPAddressSync(): String {
        return try {
            val conn = URL(IP_ECHO_URL).openConnection() as HttpURLConnection
            conn.connectTimeout = TIMEOUT_MS
            conn.readTimeout = TIMEOUT_MS
            conn.requestMethod = "GET"
            try {
                if (conn.responseCode != 200) {
                    Log.d(TAG, "public IP lookup: http ${conn.responseCode}")
                    return "unknown"
                }
                val body = conn.inputStream.bufferedReader().use { it.readText() }.trim()
                // Only the first line is kept, so a body with trailing text still yields the
                // address.
                body.lineSequence().firstOrNull()?.trim()?.takeIf { it.isNotEmpty() } ?: "unknown"
            } finally {
                conn.disconnect()
            }
        } catch (e: Exception) {
            Log.d(TAG, "public IP lookup failed: ${e.message}")
            "unknown"
        }
    }
}
