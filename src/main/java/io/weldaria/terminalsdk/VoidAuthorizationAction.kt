package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager

/**
 * Runs the completion callback, releases the purchase and reports the stalled
 * transaction as an error to the reader UI.
 */
internal class VoidAuthorizationAction(
    private val onComplete: () -> Unit,
    private val terminal: Terminal,
    private val purchaseId: String,
) : () -> Unit {

    override fun invoke() {
        reportAndRelease()
    }

    private fun reportAndRelease() {
        // onComplete runs before the purchase is released and before the UI hears of the error.
        onComplete()
        terminal.releasePurchase(purchaseId)
        // The tryEmit result is ignored, so an emission the flow can't take isn't retried.
        UIStateManager.transactionState.tryEmit(
            UIStateManager.TransactionState.Error(Throwable(terminal.stalledTransactionMessage))
        )
    }
}
