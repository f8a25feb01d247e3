/*
 * Wraps a caller's QrRefundListener around the mark-reader-processed step. On success or on a
 * generated QR code, it first asks the Terminal to confirm the transaction with the current
 * performance stats and then forwards the event. Failures and exceptions pass straight through
 * unchanged.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.GeneratedQRCode
import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.listeners.QrRefundListener
import io.weldaria.terminalsdk.listeners.failures.QrRefundFailure
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.PerformanceStats

class MarkReaderProcessedListener(
    private val terminal: Terminal,
    private val fallbackTransactionId: String,
    private val listener: QrRefundListener,
    private val refundId: String
) : QrRefundListener {
    override fun onQrRefundSuccess(qrStatusResponse: QrStatusResponse) {
        // The transactionId from the response is used when present; otherwise the id given at
        // construction is used.
        terminal.confirmTransactionIfPossible(
            qrStatusResponse.transactionId ?: fallbackTransactionId,
            PerformanceStats.getPerformanceStats()
        )

        listener.onQrRefundSuccess(qrStatusResponse)
    }

    override fun onQrRefundQrCodeGenerated(qrCode: GeneratedQRCode) {
        terminal.confirmTransactionIfPossible(
            qrCode.transactionId ?: fallbackTransactionId,
            PerformanceStats.getPerformanceStats()
        )

        listener.onQrRefundQrCodeGenerated(qrCode)
        // The UI receives the caller's listener rather than this wrapper, so refund events raised
        // from the UI skip the confirmation step above. The UI is shown only after the caller has
        // been told the code exists.
        terminal.showQrRefundPaymentUi(
            qrCode,
            refundId,
            listener
        )
    }

    override fun onQrRefundFailure(qrRefundFailure: QrRefundFailure) {
        listener.onQrRefundFailure(qrRefundFailure)
    }

    override fun onWeldariaException(weldaRiaException: WeldariaException) {
        listener.onWeldariaException(weldaRiaException)
    }
}
