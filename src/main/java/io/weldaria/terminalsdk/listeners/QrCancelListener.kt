package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.QrCancelFailure

/**
 * Reports a QR payment cancel; success carries no data.
 */
interface QrCancelListener : WeldariaExceptionCallback {
    fun onQrCancelSuccess()
    fun onQrCancelFailure(qrCancelFailure: QrCancelFailure)
}
