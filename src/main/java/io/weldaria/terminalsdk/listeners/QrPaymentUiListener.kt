package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.QrStatusResponse

/**
 * Follows a QR payment shown in the SDK's QR screen: the code shown, status updates while it is
 * polled, the final status and the screen closing. Every callback is optional.
 */
interface QrPaymentUiListener : WeldariaExceptionCallback {
    fun onQrUiPresented(qrCode: GeneratedQRCode) {}
    fun onQrPaymentStatusUpdated(status: QrStatusResponse) {}
    fun onQrPaymentApproved(purchaseResponse: PurchaseResponse) {}
    /** The purchase response is null when none could be resolved for the declined payment. */
    fun onQrPaymentDeclined(purchaseResponse: PurchaseResponse?) {}
    fun onQrPaymentStatusCompleted(status: QrStatusResponse) {}
    fun onQrPaymentStatusFailed(status: QrStatusResponse) {}
    fun onQrPaymentStatusExpired(status: QrStatusResponse) {}
    fun onQrPaymentStatusCancelled(status: QrStatusResponse) {}
    fun onQrPaymentFailure(message: String) {}
    fun onUiClosed() {}
}
