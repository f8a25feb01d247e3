/*
 * Reports whether the device has NFC hardware and whether NFC is switched on, and turns that into
 * status objects, user-facing text and log lines. getNFCStatus is the core: isNFCSupported and
 * isNFCEnabled feed it, and the error message, the warning check and the status report all build
 * on its result. Each call queries the system again and caches nothing, so results follow the user
 * toggling NFC between calls. The only shared state is the log tag.
 */
package com.obvoria.kwicknfc

import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.NfcManager
import android.provider.Settings
import android.util.Log

object NFCManager {
    
    private const val TAG = "NFCManager"
    
    fun isNFCSupported(context: Context): Boolean {
        // The safe cast yields null if the service is not an NfcManager, and defaultAdapter is
        // null on devices without NFC hardware, so either case reports unsupported.
        val nfcManager = context.getSystemService(Context.NFC_SERVICE) as? NfcManager
        val nfcAdapter = nfcManager?.defaultAdapter
        return nfcAdapter != null
    }
    
    fun isNFCEnabled(context: Context): Boolean {
        val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
        // Comparing with true turns a null adapter into false instead of null.
        return nfcAdapter?.isEnabled == true
    }
    
    fun getNFCStatus(context: Context): NFCStatus {
        val isSupported = isNFCSupported(context)
        // Enabled is only queried when supported, so an unsupported device always reports enabled
        // as false.
        val isEnabled = if (isSupported) isNFCEnabled(context) else false
        
        // Unsupported is checked first, so a device lacking NFC never gets the disabled message.
        val message = when {
            !isSupported -> "NFC is not supported on this device. This app requires NFC functionality to work properly."
            !isEnabled -> "NFC is supported but currently disabled. Please enable NFC in device settings."
            else -> "NFC is available and ready to use."
        }
        
        Log.d(TAG, "NFC Status - Supported: $isSupported, Enabled: $isEnabled")
        
        return NFCStatus(
            isSupported = isSupported,
            isEnabled = isEnabled,
            statusMessage = message
        )
    }
    
    fun createNFCSettingsIntent(): Intent {
        return Intent(Settings.ACTION_NFC_SETTINGS)
    }
    
    fun canOpenNFCSettings(context: Context): Boolean {
        val intent = createNFCSettingsIntent()
        // resolveActivity returns null when no installed activity handles the NFC settings action,
        // which some devices lack.
        return intent.resolveActivity(context.packageManager) != null
    }
    
    fun getNFCErrorMessage(context: Context): String {
        val status = getNFCStatus(context)
        
        // When NFC is supported and enabled this returns an empty string, which callers can treat
        // as no error.
        return when {
            !status.isSupported -> {
                "⚠️ NFC Not Supported\n\n" +
                "This device does not support NFC technology, which is required for payment processing. " +
                "KwickNFC cannot function without NFC capability.\n\n" +
                "Please use a device with NFC support to run this application."
            }
            !status.isEnabled -> {
                "📱 NFC Disabled\n\n" +
                "NFC is supported on this device but is currently turned off. " +
                "Please enable NFC in your device settings to use KwickNFC.\n\n" +
                "Steps to enable NFC:\n" +
                "1. Go to Settings\n" +
                "2. Find 'Connected devices' or 'More'\n" +
                "3. Enable NFC"
            }
            else -> ""
        }
    }
    
    fun getNFCAdapter(context: Context): NfcAdapter? {
        return NfcAdapter.getDefaultAdapter(context)
    }
    
    fun shouldShowNFCWarning(context: Context): Boolean {
        // Each call runs a fresh getNFCStatus, which also writes a debug log line.
        return !getNFCStatus(context).isAvailable
    }
    
    fun logNFCStatus(context: Context) {
        val status = getNFCStatus(context)
        Log.i(TAG, "=== NFC Status Report ===")
        Log.i(TAG, "Device supports NFC: ${status.isSupported}")
        Log.i(TAG, "NFC is enabled: ${status.isEnabled}")
        Log.i(TAG, "NFC is available: ${status.isAvailable}")
        Log.i(TAG, "Status message: ${status.statusMessage}")
        Log.i(TAG, "========================")
    }
    
    /**
     * isAvailable defaults to isSupported && isEnabled; getNFCStatus leaves the default in place,
     * so supported true with enabled false gives false.
     */
    data class NFCStatus(
        val isSupported: Boolean,
        val isEnabled: Boolean,
        val isAvailable: Boolean = isSupported && isEnabled,
        val statusMessage: String
    )
}
