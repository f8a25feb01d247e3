/*
 * Defers terminal.terminalizeStalledRefund(id, listener) behind a () -> Unit, taking all three
 * arguments at construction so the call can run later.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.RefundTransactionListener

private class TerminalizeStalledRefundAction(
    private val terminal: Terminal,
    private val id: String,
    private val listener: RefundTransactionListener
) : () -> Unit {
    override fun invoke() {
        terminalizeRefund()
    }

    private fun terminalizeRefund() {
        terminal.terminalizeStalledRefund(id, listener)
    }
}
