/*
 * Forwards QR screen events to Terminal. A payment-check request starts a QR status check. A
 * cancel stops that check and, only when the user cancelled, reports a void success to the QR void
 * listener. When the network country is TR, a user cancel also launches the backend cancel use
 * case on the terminal's scope.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.QrUiCallbacks
import io.weldaria.terminalsdk.data.dto.Country
import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.listeners.QrVoidListener
import io.weldaria.terminalsdk.utils.runOnMainThread
import kotlinx.coroutines.launch

/**
 * UI callbacks that bridge QR UI events to SDK methods.
 */
class TipQrUiCallbacks(
    private val terminal: Terminal,
    private val qrVoidListener: QrVoidListener
) : QrUiCallbacks {

    override fun onCheckPaymentRequested(sessionId: String, transactionId: String) {
        terminal.startQrCheck(sessionId, transactionId, null)
    }

    override fun onCancelRequested(sessionId: String, transactionId: String, reason: QrUiCallbacks.CancelReason) {
        // The local check is stopped for every cancel reason, before the user-cancel branch is
        // tested.
        terminal.cancelQrCheck(sessionId)
        if (reason == QrUiCallbacks.CancelReason.USER_CANCEL) {
            // Only TR needs the QR session cancelled on the backend
            if (terminal.networkParams.country == Country.TR) {
                // The launch is not awaited, so the void success below is reported whether or not
                // the backend cancel completes or succeeds.
                terminal.scope.launch {
                    terminal.provideQrCancelUseCase().invoke(transactionId)
                }
            }
            runOnMainThread {
                // The CANCELLED status is built locally here rather than fetched from the backend.
                qrVoidListener.onQrVoidSuccess(QrStatusResponse(
                    statusRaw = "CANCELLED",
                    message = "User cancelled"))
            }
        }
    }

    /**
     * The receipt request is accepted without any action.
     */
    override fun onReceiptRequested(sessionId: String, transactionId: String) {
    }

    /**
     * Closing the UI triggers no cleanup here, so any running check is stopped only through
     * onCancelRequested.
     */
    override fun onUiClosed(sessionId: String, transactionId: String) {
    }
}
