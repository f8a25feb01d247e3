/*
 * Polls a refund transaction's QR status until an Outcome arrives, then records the result in
 * QrUiStateManager under the key and notifies the listener on the main thread. A
 * RefundPollListener carries the terminal, key and UI listener into the poll use case. The key is
 * always released from the in-flight QR check jobs afterwards.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.QrUiStateManager
import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.data.usecases.PollQrStatusUseCase.Outcome
import io.weldaria.terminalsdk.listeners.QrPaymentUiListener
import io.weldaria.terminalsdk.utils.runOnMainThread

internal suspend fun Terminal.refund(key: String, transactionId: String, listener: QrPaymentUiListener?) {
    try {
        val poll = providePollQrStatusUseCase()
        val pollState = RefundPollListener(
            terminal = this,
            reference = key,
            uiListener = listener
        )
        when (val outcome = poll(transactionId, pollState)) {
            is Outcome.Completed -> {
                // Only Completed records true; every other outcome records false for the same key.
                QrUiStateManager.setResult(key, true)
                // This may be null; the approved callback is then skipped, while the
                // status-completed callback still fires.
                val pr = resolveQrPurchaseResponse(transactionId, outcome.status.statusRaw)
                runOnMainThread {
                    pr?.let { listener?.onQrPaymentApproved(it) }
                    listener?.onQrPaymentStatusCompleted(outcome.status)
                }
            }
            is Outcome.Failed -> {
                QrUiStateManager.setResult(key, false)
                val pr = resolveQrPurchaseResponse(transactionId, outcome.status.statusRaw)
                runOnMainThread {
                    listener?.onQrPaymentDeclined(pr)
                    listener?.onQrPaymentStatusFailed(outcome.status)
                }
            }
            is Outcome.Expired -> {
                QrUiStateManager.setResult(key, false)
                val pr = resolveQrPurchaseResponse(transactionId, outcome.status.statusRaw)
                runOnMainThread {
                    listener?.onQrPaymentDeclined(pr)
                    listener?.onQrPaymentStatusExpired(outcome.status)
                }
            }
            is Outcome.Error -> {
                QrUiStateManager.setResult(key, false)
                runOnMainThread {
                    // No status came back, so a response is built from the error message with a
                    // FAILED status.
                    listener?.onQrPaymentStatusExpired(QrStatusResponse(null, "FAILED", outcome.message))
                }
            }
            Outcome.TimedOut -> {
                QrUiStateManager.setResult(key, false)
                runOnMainThread {
                    listener?.onQrPaymentStatusExpired(QrStatusResponse(null, "EXPIRED", "Timeout"))
                }
            }
        }
    } finally {
        // This is in finally, so the key is freed even if polling throws or the coroutine is
        // cancelled.
        synchronized(inFlightQrCheckLock) { inFlightQrCheckJobs.remove(key) }
    }
}
