package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.listeners.QrPaymentUiListener

// Routes the presented QR code to the typed listener callback when present.
internal class QrUiPresentedAction(
    private val listener: QrPaymentUiListener?,
    private val code: GeneratedQRCode
) : () -> Unit {

    // Executes the main reaction.
    override fun invoke() {
        presentQrUi()
    }

    // Tells the listener, if one is attached, that the QR UI was presented.
    private fun presentQrUi() {
        // With no listener attached, the presented code is dropped and nothing else happens.
        listener?.onQrUiPresented(code)
    }
}
