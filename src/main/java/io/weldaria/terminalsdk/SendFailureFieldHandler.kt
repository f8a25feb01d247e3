package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Variant of [SendFailureHandler] with the same dispatch.
 */
internal class SendFailureFieldHandler(
    private val listener: SendTransactionListener,
    private val transactionId: String,
) : () -> Unit {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        // The transaction id serves as the exception message too. The typed failure is delivered
        // before the cast, which throws without WeldariaExceptionCallback.
        val e = WeldariaException.local(transactionId)
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(transactionId),
        )
        (listener as WeldariaExceptionCallback).onWeldariaException(e)
    }
}
