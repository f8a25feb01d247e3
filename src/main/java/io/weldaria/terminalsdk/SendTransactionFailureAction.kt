/*
 * A deferred action that reports a send-transaction failure with a fixed message. It reports a
 * TransactionFailure first, then passes a local WeldariaException to the same callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class SendTransactionFailureAction(
    private val callback: WeldariaExceptionCallback,
    private val message: String
) : () -> Unit {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        WeldariaException.local(message).also { exception ->
            (callback as SendTransactionListener).apply {
                onSendTransactionFailure(SendTransactionFailure.TransactionFailure(message))
            }
            callback.onWeldariaException(exception)
        }
    }
}
