/*
 * Adapts a nullable share-URL listener to the receipt NFC share interface and forwards each of the
 * four events unchanged.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.nfc.ReceiptNfcShareFailure
import io.weldaria.terminalsdk.nfc.ReceiptNfcShareListener
import io.weldaria.terminalsdk.nfc.ShareUrlServiceListener

private class ShareUrlServiceReceiptListener(private val listener: ShareUrlServiceListener?) : ReceiptNfcShareListener {
    /**
     * With a null listener, every event is dropped and Unit is returned.
     */
    override fun onStarted() = listener?.onStarted() ?: Unit
    override fun onShared() = listener?.onShared() ?: Unit
    override fun onStopped() = listener?.onStopped() ?: Unit
    override fun onFailure(error: ReceiptNfcShareFailure) = listener?.onFailure(error) ?: Unit
}
