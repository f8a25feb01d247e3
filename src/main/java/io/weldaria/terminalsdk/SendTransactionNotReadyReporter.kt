package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/** Reports a not-ready terminal as [SendTransactionFailure.TransactionFailure]. */
internal class SendTransactionNotReadyReporter(
    private val listener: SendTransactionListener,
) : () -> Unit {
    override fun invoke() {
        val message = "Terminal not ready"
        val exception = WeldariaException.local(message)
        // The fixed message is shared by the failure and the exception; the failure callback
        // always fires before onWeldariaException.
        listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(message))
        listener.onWeldariaException(exception)
    }
}
