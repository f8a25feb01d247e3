/*
 * Bridges QR reader UI actions to the terminal for a refund flow. A check request starts the
 * terminal's QR check, with results routed through RoutingLookupDefaultPaymentListener. A cancel
 * stops that check and, depending on the reason, notifies the QrRefundListener on the main thread.
 * Receipt and close events are ignored.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.QrUiCallbacks
import io.weldaria.terminalsdk.data.dto.Country
import io.weldaria.terminalsdk.listeners.QrRefundListener
import io.weldaria.terminalsdk.utils.runOnMainThread

import kotlinx.coroutines.launch

class RoutingLookupDefaultQrUiCallbacks internal constructor(
    private val terminal: Terminal,
    private val listener: QrRefundListener,
) : QrUiCallbacks {

    override fun onCheckPaymentRequested(sessionId: String, transactionId: String) {
        terminal.startQrCheck(
            sessionId,
            transactionId,
            RoutingLookupDefaultPaymentListener(listener),
        )
    }

    override fun onCancelRequested(
        sessionId: String,
        transactionId: String,
        reason: QrUiCallbacks.CancelReason,
    ) {
        // Stop the QR check
        terminal.cancelQrCheck(sessionId)

        // Call cancel only for Turkey
        if (reason == QrUiCallbacks.CancelReason.USER_CANCEL) {
            if (terminal.networkParams.country == Country.TR) {
                // The server cancel runs on the terminal scope and is not awaited, so the listener
                // callback below fires without waiting for it.
                terminal.scope.launch {
                    RoutingLookupDefaultCancelQr(terminal, transactionId).invoke()
                }
            }
            // A user cancel is reported as a success with a CANCELLED status in every country.
            runOnMainThread(RoutingLookupDefaultRefundSuccess(listener))
        }

        // Any reason other than these two only stops the check.
        if (reason == QrUiCallbacks.CancelReason.COUNTDOWN_TIMEOUT) {
            runOnMainThread(RoutingLookupDefaultRefundTimeout(listener))
        }
    }

    override fun onReceiptRequested(sessionId: String, transactionId: String) {
    }

    override fun onUiClosed(sessionId: String, transactionId: String) {
    }

}
