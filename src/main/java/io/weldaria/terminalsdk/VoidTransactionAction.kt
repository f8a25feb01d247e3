/*
 * Once invoked as a no-argument function, it passes the terminal's stalled-transaction message to
 * the void listener as a general refund failure, then as a local WeldariaException.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.RefundVoidListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a stalled-transaction general failure to a void listener.
 */
internal class VoidTransactionAction(
    private val listener: RefundVoidListener,
    private val terminal: Terminal,
) : () -> Unit {

    override fun invoke() {
        reportVoidFailure()
    }

    private fun reportVoidFailure() {
        // The exception is built before the failure callback but sent after it, and it carries the
        // same message text.
        val weldariaException = WeldariaException.local(terminal.stalledTransactionMessage)
        listener.onRefundVoidFailure(
            RefundTransactionFailure.GeneralFailure(
                terminal.stalledTransactionMessage
            )
        )
        listener.onWeldariaException(weldariaException)
    }
}
