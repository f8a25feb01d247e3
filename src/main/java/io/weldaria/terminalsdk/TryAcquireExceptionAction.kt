package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a failure from tryAcquire: maps the exception to a WeldariaException
 * and notifies the listener of both the transaction failure and the exception.
 */
internal class TryAcquireExceptionAction(
    private val listener: SendTransactionListener,
    private val exception: Exception,
) : () -> Unit {

    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        val weldariaException = WeldariaException.fromThrowable(exception)
        // An exception without a message still gives the listener a non-null text, "Purchase
        // failed".
        val message = exception.message ?: "Purchase failed"
        val failure = SendTransactionFailure.TransactionFailure(message)
        // The transaction failure is reported first, then the mapped exception, so listeners
        // always get both, in this order.
        listener.onSendTransactionFailure(failure)
        listener.onWeldariaException(weldariaException)
    }
}
