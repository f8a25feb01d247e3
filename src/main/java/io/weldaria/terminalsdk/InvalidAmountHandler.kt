/*
 * Reports a fixed invalid-amount message to a RefundTransactionListener, first as a GeneralFailure
 * and then through the exception callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/** Reports an invalid payment amount as failure + exception. */
internal class InvalidAmountHandler(
    private val listener: RefundTransactionListener,
) : () -> Unit {
    override fun invoke() {
        // No amount is inspected here; the allowed range exists only in this message text.
        val message = "Invalid payment amount. Must be between 1 and 999999999999 minor units."
        val exception = WeldariaException.local(message)
        listener.onRefundTransactionFailure(RefundTransactionFailure.GeneralFailure(message))
        listener.onWeldariaException(exception)
    }
}
