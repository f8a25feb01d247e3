/*
 * Turns a refund exception into a no-argument action that reports a general refund failure, then
 * reports the same error as a converted Weldaria exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * The listener must also implement WeldariaExceptionCallback; otherwise the cast throws before
 * either callback fires.
 */
internal class RefundFailureNotifier(
    private val listener: RefundTransactionListener,
    private val exception: Exception,
) : () -> Unit {

    override fun invoke() {
        notifyFailure()

    }

    private fun notifyFailure() {
        val callback = listener as WeldariaExceptionCallback
        val error = WeldariaException.fromThrowable(exception)
        // Falls back to "Refund failed" when the exception has no message; the exception callback
        // fires only after this returns.
        listener.onRefundTransactionFailure(
            RefundTransactionFailure.GeneralFailure(exception.message ?: "Refund failed")
        )
        callback.onWeldariaException(error)
    }
}
