package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.RefundTransactionListener

// Terminalizes a stalled refund
// Parameters:
//   - transactionId: transaction id
//   - listener: callback for refund transaction events
internal class RefundStalledAction(
    private val terminal: Terminal,
    private val transactionId: String,
    private val listener: RefundTransactionListener
) : () -> Unit {
    /**
     * Each call terminalizes the same refund id through the listener given at construction.
     */
    override fun invoke() {
        terminal.terminalizeStalledRefund(transactionId, listener)
    }
}
