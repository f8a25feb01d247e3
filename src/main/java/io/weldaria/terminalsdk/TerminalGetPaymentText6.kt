package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Delivers message to the listener twice: first as a TransactionFailure, then as a local
 * WeldariaException.
 */
private class TerminalGetPaymentText6(
    private val listener: SendTransactionListener,
    private val message: String
) : () -> Unit {
    override fun invoke() {
        sendFailure()
    }

    private fun sendFailure() {
        // This cast throws unless the listener also implements WeldariaExceptionCallback, so no
        // callback fires.
        val callback = listener as WeldariaExceptionCallback
        val exception: WeldariaException = WeldariaException.local(message)
        val transactionListener: SendTransactionListener = listener
        val failure: SendTransactionFailure = SendTransactionFailure.TransactionFailure(message)
        transactionListener.onSendTransactionFailure(failure)
        callback.onWeldariaException(exception)
    }
}
