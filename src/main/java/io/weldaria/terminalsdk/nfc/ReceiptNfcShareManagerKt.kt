/*
 * Context extensions that forward to ReceiptNfcShareManager with the application context, plus a
 * capability check for NFC host card emulation.
 */
@file:JvmName("ReceiptNfcShareManagerKt")

package io.weldaria.terminalsdk.nfc

import android.content.Context
import android.content.pm.PackageManager
import android.nfc.NfcAdapter

/**
 * Starts NFC receipt sharing.
 *
 * [timeoutMillis] defaults to 20 seconds; pass 0 or a negative value to disable timeout.
 */
fun Context.startReceiptNfcShare(
    receiptUrl: String,
    timeoutMillis: Long = 20_000L,
    listener: ReceiptNfcShareListener? = null
): Boolean = ReceiptNfcShareManager.start(
    context = applicationContext,
    receiptUrl = receiptUrl,
    timeoutMillis = timeoutMillis,
    listener = listener
)

fun Context.stopReceiptNfcShare() {
    ReceiptNfcShareManager.stop(applicationContext)
}

/**
 * Returns false without the HCE feature; with requireEnabled it also needs a non-null, enabled
 * default adapter, while start passes false and checks the adapter itself.
 */
fun Context.supportsReceiptNfcShare(requireEnabled: Boolean = true): Boolean {
    if (!this.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
        return false
    }
    if (!requireEnabled) {
        return true
    }
    return NfcAdapter.getDefaultAdapter(this)?.isEnabled == true
}
