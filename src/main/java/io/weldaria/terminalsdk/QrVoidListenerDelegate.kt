/*
 * Wraps a QrVoidListener for one transaction: each callback is forwarded unchanged to the wrapped
 * listener, and a generated QR code also makes the terminal show the QR void payment screen for
 * transactionId. That screen is given the original listener, not this wrapper.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.listeners.QrVoidListener
import io.weldaria.terminalsdk.listeners.failures.QrVoidFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class QrVoidListenerDelegate(
    private val terminal: Terminal,
    private val delegate: QrVoidListener,
    private val transactionId: String,
) : QrVoidListener {
    override fun onQrVoidSuccess(voidResponse: QrStatusResponse) = delegate.onQrVoidSuccess(voidResponse)

    override fun onQrVoidQrCodeGenerated(generatedQRCode: GeneratedQRCode) {
        delegate.onQrVoidQrCodeGenerated(generatedQRCode)
        // Runs after the delegate has received the code, so the caller's callback happens before
        // the UI is shown.
        terminal.showQrVoidPaymentUi(
            generatedQRCode = generatedQRCode,
            transactionId = transactionId,
            listener = delegate,
        )
    }

    override fun onQrVoidFailure(message: QrVoidFailure) = delegate.onQrVoidFailure(message)

    override fun onWeldariaException(weldaRiaException: WeldariaException) = delegate.onWeldariaException(weldaRiaException)
}
