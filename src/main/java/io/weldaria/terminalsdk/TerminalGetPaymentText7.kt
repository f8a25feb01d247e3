/*
 * Wraps a failure report in a zero-argument function, so anything that accepts a () -> Unit can
 * store it and run it later. invoke only forwards to sendFailure, which builds both failure
 * objects from the one message.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports message as a send failure and then as an exception. The listener must also implement
 * WeldariaExceptionCallback.
 */
private class TerminalGetPaymentText7(
    private val listener: SendTransactionListener,
    private val message: String
) : () -> Unit {
    override fun invoke() {
        sendFailure()
    }

    private fun sendFailure() {
        val callback = listener as WeldariaExceptionCallback
        val exception: WeldariaException = WeldariaException.local(message)
        val transactionListener: SendTransactionListener = listener
        val failure: SendTransactionFailure = SendTransactionFailure.TransactionFailure(message)
        // The send failure goes out first, so if onSendTransactionFailure throws,
        // onWeldariaException is never reached.
        transactionListener.onSendTransactionFailure(failure)
        callback.onWeldariaException(exception)
    }
}
