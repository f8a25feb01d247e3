package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.listeners.failures.QrRefundFailure

/**
 * Reports a QR refund: the final QrStatusResponse on success, the QR code when the server answers
 * with one to show, QrRefundFailure otherwise.
 */
interface QrRefundListener : WeldariaExceptionCallback {
    fun onQrRefundSuccess(qrStatusResponse: QrStatusResponse)
    fun onQrRefundQrCodeGenerated(qrCode: GeneratedQRCode)
    fun onQrRefundFailure(qrRefundFailure: QrRefundFailure)
}
