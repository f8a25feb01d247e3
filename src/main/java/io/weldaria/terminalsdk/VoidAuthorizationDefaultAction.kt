/*
 * Once invoked as a no-argument function, it takes the terminal's stalled-transaction message and
 * hands it to the refund listener as a GeneralFailure, then as a local WeldariaException.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a stalled-transaction general failure to a refund listener.
 */
internal class VoidAuthorizationDefaultAction(
    private val listener: RefundTransactionListener,
    private val terminal: Terminal,
) : () -> Unit {

    override fun invoke() {
        reportRefundFailure()
    }

    private fun reportRefundFailure() {
        val weldariaException = WeldariaException.local(terminal.stalledTransactionMessage)
        listener.onRefundTransactionFailure(
            RefundTransactionFailure.GeneralFailure(
                terminal.stalledTransactionMessage
            )
        )
        // This call comes after the failure callback, so the listener sees the failure first; both
        // objects carry the same message text.
        listener.onWeldariaException(weldariaException)
    }
}
