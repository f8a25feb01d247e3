package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/** Reports [message] as send-transaction failure + exception. */
internal class PaymentTextMessageReporter(
    private val listener: SendTransactionListener,
    private val message: String,
) : () -> Unit {
    override fun invoke() {
        val exception = WeldariaException.local(message)
        // Typed failure first, then onWeldariaException, with the exception built from the same
        // message as the failure.
        listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(message))
        listener.onWeldariaException(exception)
    }
}
