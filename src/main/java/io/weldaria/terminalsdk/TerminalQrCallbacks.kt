package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.QrUiCallbacks
import io.weldaria.terminalsdk.data.dto.Country
import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.listeners.QrPaymentUiListener
import io.weldaria.terminalsdk.utils.runOnMainThread

import kotlinx.coroutines.launch

// Bridges QR UI callbacks to SDK-owned status use cases and listeners.
class TerminalQrCallbacks internal constructor(
    private val terminal: Terminal,
    private val listener: QrPaymentUiListener?
) : QrUiCallbacks {

    // Runs the SDK-owned check-status workflow requested by the active QR UI presenter.
    override fun onCheckPaymentRequested(sessionId: String, transactionId: String) {
        // The same listener is handed on, so status results reach whoever attached to this UI.
        terminal.startQrCheck(sessionId, transactionId, listener)
    }

    // Stops the status check and reports a user cancel or countdown timeout to the listener.
    override fun onCancelRequested(
        sessionId: String,
        transactionId: String,
        reason: QrUiCallbacks.CancelReason
    ) {
        // The check stops for every cancel reason, before any listener is told.
        terminal.cancelQrCheck(sessionId)
        if (reason == QrUiCallbacks.CancelReason.USER_CANCEL) {
            // In Turkey the transaction is also cancelled on the backend.
            if (terminal.networkParams.country == Country.TR) {
                // The backend cancel is launched and not awaited, so the listener is told without
                // waiting for its result.
                terminal.scope.launch {
                    terminal.provideQrCancelUseCase().invoke(transactionId)
                }
            }
            // These status values are built locally, not taken from a backend response.
            runOnMainThread {
                listener?.onQrPaymentStatusCancelled(
                    QrStatusResponse(
                        statusRaw = "CANCELLED",
                        message = "User cancelled"
                    )
                )
            }
        }
        // Any other cancel reason only stops the check and reports nothing.
        if (reason == QrUiCallbacks.CancelReason.COUNTDOWN_TIMEOUT) {
            runOnMainThread {
                listener?.onQrPaymentStatusExpired(
                    QrStatusResponse(
                        statusRaw = "EXPIRED",
                        message = "Countdown timeout"
                    )
                )
            }
        }
    }

    // Receipt requests are not handled here.
    override fun onReceiptRequested(sessionId: String, transactionId: String) {
    }

    // Tells the listener on the main thread that the QR UI was closed.
    override fun onUiClosed(sessionId: String, transactionId: String) {
        runOnMainThread {
            listener?.onUiClosed()
        }
    }
}
