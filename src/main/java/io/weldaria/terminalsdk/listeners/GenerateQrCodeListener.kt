package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.listeners.failures.GenerateQrCodeFailure

/**
 * Reports a QR code generation: GeneratedQRCode on success, GenerateQrCodeFailure otherwise.
 */
interface GenerateQrCodeListener : WeldariaExceptionCallback {
    fun onGenerateQrCodeSuccess(qrCode: GeneratedQRCode)
    fun onGenerateQrCodeFailure(generateQrCodeFailure: GenerateQrCodeFailure)
}
