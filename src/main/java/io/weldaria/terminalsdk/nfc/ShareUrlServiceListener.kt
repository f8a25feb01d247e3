package io.weldaria.terminalsdk.nfc

/**
 * The integrator's listener for sharing a receipt URL over NFC; the SDK adapts it to a
 * [ReceiptNfcShareListener].
 */
interface ShareUrlServiceListener {
    fun onStarted()
    fun onShared()
    fun onStopped()
    fun onFailure(error: ReceiptNfcShareFailure)
}
