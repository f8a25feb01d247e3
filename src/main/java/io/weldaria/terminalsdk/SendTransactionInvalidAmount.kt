package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports an out-of-range payment amount to the send-transaction listener and
 * fires the WeldaRia exception callback.
 */
internal fun sendTransactionInvalidAmount(listener: SendTransactionListener) = {
    reportInvalidAmount(listener)
}

private fun reportInvalidAmount(listener: SendTransactionListener) {
    // The accepted range is stated in minor units, 1 to 999999999999 (twelve digits).
    val message = "Invalid payment amount. Must be between 1 and 999999999999 minor units."
    val exception = WeldariaException.local(message)

    (listener as WeldariaExceptionCallback).also {
        // The failure fires before the exception; the cast throws first if the listener lacks
        // WeldariaExceptionCallback.
        listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(message))
        it.onWeldariaException(exception)
    }
}
