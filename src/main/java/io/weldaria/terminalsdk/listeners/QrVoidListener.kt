package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.listeners.failures.QrVoidFailure

/**
 * Reports a QR void: the QrStatusResponse on success, the QR code when the server answers with one
 * to show, QrVoidFailure otherwise.
 */
interface QrVoidListener : WeldariaExceptionCallback {
    fun onQrVoidSuccess(voidResponse: QrStatusResponse)
    fun onQrVoidQrCodeGenerated(generatedQRCode: GeneratedQRCode)
    fun onQrVoidFailure(message: QrVoidFailure)
}
