/*
 * Callback for the sending phase. It either shows the waiting-for-PIN screen alone or shows the
 * process-payment view and aligns its countdown with the state's routing deadline.
 */
package io.weldaria.softpos.reader_ui

internal class SendingStateAction(
    private val showWaitingForPin: Boolean,
    private val fragment: ReaderStateFragment,
    private val state: ReaderUiState
) : () -> Unit {
    override fun invoke() {
        // Returning early skips the progress animation and the deadline sync while PIN entry is
        // awaited.
        if (showWaitingForPin) {
            fragment.showWaitingForPin()
            return
        }

        // This is true only in the Processing phase when an English processing message exists.
        val hasProcessingMessage = state.phase == ReaderUiPhase.Processing &&
            state.processingMessageEn != null
        fragment.showProgressAnimation("SENDING")
        fragment.showProcessPayment(hasProcessingMessage)
        fragment.showProcessingMessageIfNeeded()
        fragment.syncProcessPaymentDeadline(state.routingExecuteDeadlineEpochMs)
    }
}
