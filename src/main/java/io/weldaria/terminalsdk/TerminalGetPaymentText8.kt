package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Delivers message first as a TransactionFailure, then as a local WeldariaException, to the same
 * listener.
 */
private class TerminalGetPaymentText8(
    private val listener: SendTransactionListener,
    private val message: String
) : () -> Unit {
    override fun invoke() {
        sendFailure()
    }

    private fun sendFailure() {
        // The listener must also implement WeldariaExceptionCallback. Otherwise this throws before
        // any callback.
        val callback = listener as WeldariaExceptionCallback
        val exception: WeldariaException = WeldariaException.local(message)
        val transactionListener: SendTransactionListener = listener
        val failure: SendTransactionFailure = SendTransactionFailure.TransactionFailure(message)
        transactionListener.onSendTransactionFailure(failure)
        callback.onWeldariaException(exception)
    }
}
