/*
 * Wraps a message given at construction as a TransactionFailure and an exception, then sends both
 * to a SendTransactionListener when invoked, failure first.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/** Reports a [message] as send-transaction failure + exception. */
internal class PaymentTextFailureReporter(
    private val listener: SendTransactionListener,
    private val message: String,
) : () -> Unit {
    /**
     * Each invoke repeats both callbacks with a newly built exception.
     */
    override fun invoke() {
        val exception = WeldariaException.local(message)
        listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(message))
        listener.onWeldariaException(exception)
    }
}
