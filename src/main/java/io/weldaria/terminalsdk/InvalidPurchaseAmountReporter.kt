package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports an out-of-range payment amount: the failure callback runs first, then the exception
 * callback, both carrying the same message.
 */
internal class InvalidPurchaseAmountReporter(private val listener: SendTransactionListener) : Function0<Unit> {
    override fun invoke() = reportFailure()

    fun reportFailure() {
        val exception = WeldariaException.local("Invalid payment amount. Must be between 1 and 999999999999 minor units.")
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(
                "Invalid payment amount. Must be between 1 and 999999999999 minor units.",
            ),
        )
        listener.onWeldariaException(exception)
    }
}
