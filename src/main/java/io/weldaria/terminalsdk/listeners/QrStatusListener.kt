package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.listeners.failures.QrStatusFailure

/**
 * Reports a QR status request: QrStatusResponse on success, QrStatusFailure otherwise.
 */
interface QrStatusListener : WeldariaExceptionCallback {
    fun onQrStatusSuccess(qrStatusResponse: QrStatusResponse)
    fun onQrStatusFailure(qrStatusFailure: QrStatusFailure)
}
