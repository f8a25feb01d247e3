package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure

internal class InvalidTransactionAmountFailure(private val listener: SendTransactionListener) : Function0<Unit> {
    override fun invoke() {
        notifyFailure()
    }

    /**
     * Only the typed failure is sent. Unlike the authorize amount check, no onWeldariaException
     * call follows.
     */
    fun notifyFailure() {
        val errorMsg = "Invalid payment amount. Must be between 1 and 999999999999 minor units."
        listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(errorMsg))
    }
}
