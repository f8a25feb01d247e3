/*
 * Converts a caught Exception into listener callbacks: a TransactionFailure carrying its message,
 * then a WeldariaException derived from it on the exception callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/** Translates a thrown exception into a send-transaction failure + exception. */
internal class ThrowableFailureReporter(
    private val listener: SendTransactionListener,
    private val exception: Exception,
) : () -> Unit {
    override fun invoke() {
        val weldariaException = WeldariaException.fromThrowable(exception)
        // A null exception message falls back to fixed text, so the TransactionFailure always gets
        // a non-null message.
        val message = exception.message ?: "Unknown routing execute with UI error"
        listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(message))
        listener.onWeldariaException(weldariaException)
    }
}
