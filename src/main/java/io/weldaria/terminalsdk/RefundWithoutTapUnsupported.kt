/*
 * Builds a handler that reports a refund failure with the given message, taking the listener as
 * the exception callback and casting it to the refund listener.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal fun Terminal.refundWithoutTapUnsupported (listener : WeldariaExceptionCallback, message: String) = {
    reportUnsupported(listener, message)
}

private fun reportUnsupported(listener: WeldariaExceptionCallback, message: String) {
    // The cast comes before both callbacks, so if it fails, neither the refund failure nor the
    // exception is delivered.
    val exception = WeldariaException.local(message)

    (listener as RefundTransactionListener).onRefundTransactionFailure(RefundTransactionFailure.GeneralFailure(message))
    listener.onWeldariaException(exception)
}
