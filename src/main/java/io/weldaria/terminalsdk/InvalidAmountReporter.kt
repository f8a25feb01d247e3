package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports an invalid refund amount to the [RefundTransactionListener].
 */
internal class InvalidAmountReporter(
    private val listener: RefundTransactionListener,
) : () -> Unit {
    override fun invoke() {
        // The accepted range is 1 to 999999999999 minor units. With two fraction digits, that is
        // 0.01 to 9999999999.99. The listener must also implement WeldariaExceptionCallback.
        val weldariaException = WeldariaException.local("Invalid payment amount. Must be between 1 and 999999999999 minor units.")
        listener.onRefundTransactionFailure(RefundTransactionFailure.GeneralFailure("Invalid payment amount. Must be between 1 and 999999999999 minor units."))
        (listener as WeldariaExceptionCallback).onWeldariaException(weldariaException)
    }
}
