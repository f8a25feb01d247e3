package io.weldaria.terminalsdk

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter
import android.os.Build
import android.util.Log
import kotlin.jvm.JvmStatic

/**
 * Helper class to handle NFC foreground dispatch.
 * This ensures the app can receive NFC intents while in the foreground.
 */
internal object NfcTagHandler {
    private const val TAG = "NfcTagHandler"

    /**
     * Acquire NFC foreground dispatch for the given activity
     */
    @JvmStatic
    fun acquire(activity: Activity): Boolean {
        // Matched vendor POS devices skip dispatch and return false, the same result callers get
        // when NFC is absent.
        if (sharesNfcHardwareWithVendorStack()) {
            Log.d(TAG, "Skipping foreground dispatch on vendor POS device (manufacturer=${Build.MANUFACTURER}, brand=${Build.BRAND}, device=${Build.DEVICE})")
            return false
        }
        val nfcAdapter = NfcAdapter.getDefaultAdapter(activity)

        if (nfcAdapter == null) {
            Log.d(TAG, "NFC adapter not available on this device")
            return false
        }

        if (!nfcAdapter.isEnabled) {
            Log.d(TAG, "NFC is disabled on this device")
            return false
        }

        return try {
            // Targeting the activity's own class with SINGLE_TOP delivers tag intents to the
            // running instance instead of starting a new one.
            val intent = Intent(activity, activity.javaClass)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

            val pendingIntent = PendingIntent.getActivity(
                activity,
                0,
                intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // From Android 12 (S) a PendingIntent must declare mutability. It is mutable
                    // so the system can add the tag extras.
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }
            )

            // Null filters and tech lists route every NFC discovery to this activity while it is
            // in the foreground.
            nfcAdapter.enableForegroundDispatch(
                activity,
                pendingIntent,
                null, // No specific intent filters
                null  // No specific tech lists
            )

            Log.d(TAG, "NFC foreground dispatch acquired for ${activity.javaClass.simpleName}")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to acquire NFC foreground dispatch", e)
            false
        }
    }

    /**
     * Release NFC foreground dispatch
     */
    @JvmStatic
    fun release(activity: Activity): Boolean {
        // This mirrors the skip in acquire, so on those devices release does nothing and returns
        // false.
        if (sharesNfcHardwareWithVendorStack()) {
            return false
        }
        val nfcAdapter = NfcAdapter.getDefaultAdapter(activity)

        if (nfcAdapter == null) {
            Log.d(TAG, "NFC adapter not available on this device")
            return false
        }

        return try {
            nfcAdapter.disableForegroundDispatch(activity)
            Log.d(TAG, "NFC foreground dispatch released for ${activity.javaClass.simpleName}")
            true
        } catch (e: Exception) {
            Log.e(TAG, "Failed to release NFC foreground dispatch", e)
            false
        }
    }

    /**
     * Detects Newland-family vendor POS devices, on which foreground dispatch is skipped.
     * Matched against any build fingerprint field (MANUFACTURER/BRAND/DEVICE) or a known model.
     */
    private fun sharesNfcHardwareWithVendorStack(): Boolean =
        Build.MANUFACTURER.contains("newland", ignoreCase = true) ||
            Build.BRAND.contains("newland", ignoreCase = true) ||
            Build.DEVICE.contains("newland", ignoreCase = true) ||
            Build.MODEL == "N910 Pro" ||
            Build.MODEL == "N910" ||
            Build.MODEL == "N950" ||
            Build.MODEL == "X800"

    /**
     * Check if the given intent is an NFC intent
     */
    @JvmStatic
    fun isNfcIntent(intent: Intent?): Boolean {
        // A null intent or null action gives false.
        return intent?.action in listOf(
            NfcAdapter.ACTION_TAG_DISCOVERED,
            NfcAdapter.ACTION_TECH_DISCOVERED,
            NfcAdapter.ACTION_NDEF_DISCOVERED
        )
    }
}
