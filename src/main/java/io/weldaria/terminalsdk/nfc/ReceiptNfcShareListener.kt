package io.weldaria.terminalsdk.nfc

/**
 * Follows a receipt shared over NFC: started, read by a phone, stopped, or failed. Callbacks come
 * on the main thread.
 */
interface ReceiptNfcShareListener {
    fun onStarted()
    fun onShared()
    fun onStopped()
    fun onFailure(error: ReceiptNfcShareFailure)
}
