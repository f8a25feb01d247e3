package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a send-transaction failure: a typed `SendTransactionFailure.TransactionFailure`
 * to the listener and a local `WeldariaException` to its `WeldariaExceptionCallback`.
 */
internal class SendFailureHandler(
    private val listener: SendTransactionListener,
    private val transactionId: String,
) : () -> Unit {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        // Both the exception message and the typed failure carry the transaction id. The typed
        // failure goes first, and the cast then throws if the listener lacks
        // WeldariaExceptionCallback.
        val e = WeldariaException.local(transactionId)
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(transactionId),
        )
        (listener as WeldariaExceptionCallback).onWeldariaException(e)
    }
}
