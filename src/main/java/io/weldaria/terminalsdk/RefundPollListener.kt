/*
 * Turns refund polling events for one QR reference into terminal state, shared QrUiStateManager
 * processing status and UI listener callbacks. Waiting marks the terminal and sends a synthetic
 * WAITING_FOR_STATUS update, retries and enquiring or processing statuses set the shared status,
 * and every status update reaches the listener.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.QrUiStateManager
import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.data.usecases.PollQrStatusUseCase
import io.weldaria.terminalsdk.listeners.QrPaymentUiListener
import io.weldaria.terminalsdk.utils.runOnMainThread

/**
 * Polling listener for refund transactions
 */
internal class RefundPollListener(
    private val terminal: Terminal,
    private val reference: String,
    private val uiListener: QrPaymentUiListener?
) : PollQrStatusUseCase.Listener {

    override suspend fun onEvent(event: PollQrStatusUseCase.Event) {
        when (event) {
            is PollQrStatusUseCase.Event.WaitingForStatus -> {
                terminal.setQrWaitingForStatus(reference)
                // Listener callbacks go through runOnMainThread rather than the thread running
                // this suspend function.
                runOnMainThread {
                    uiListener?.onQrPaymentStatusUpdated(
                        QrStatusResponse(
                            statusRaw = "WAITING_FOR_STATUS",
                            message = "Waiting for payment status"
                        )
                    )
                }
            }
            is PollQrStatusUseCase.Event.Retrying -> {
                // Retrying only updates the shared status; the UI listener gets no callback for
                // it.
                QrUiStateManager.updateProcessingStatus(
                    reference,
                    QrUiStateManager.ProcessingStatus.RETRYING
                )
            }
            is PollQrStatusUseCase.Event.StatusUpdated -> {
                // Only ENQUIRING and PROCESSING change the shared processing status; any other
                // status leaves it as it is but is still forwarded below.
                when (event.status.status) {
                    QrStatusResponse.Status.ENQUIRING -> {
                        QrUiStateManager.updateProcessingStatus(
                            reference,
                            QrUiStateManager.ProcessingStatus.ENQUIRING
                        )
                    }
                    QrStatusResponse.Status.PROCESSING -> {
                        QrUiStateManager.updateProcessingStatus(
                            reference,
                            QrUiStateManager.ProcessingStatus.PROCESSING
                        )
                    }
                    else -> { }
                }

                runOnMainThread {
                    // The status object is passed on unchanged, including statuses the when above
                    // ignores.
                    uiListener?.onQrPaymentStatusUpdated(event.status)
                }
            }
        }
    }
}
