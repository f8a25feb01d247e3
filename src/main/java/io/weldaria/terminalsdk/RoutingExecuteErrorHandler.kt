package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a routing-execute exception to the [SendTransactionListener], falling back
 * to a generic message when the exception has none.
 */
internal class RoutingExecuteErrorHandler(
    private val listener: SendTransactionListener,
    private val error: Exception,
) : () -> Unit {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        // The exception wraps the original error. Only the listener message falls back: an error
        // with a null message yields TransactionFailure("Unknown routing execute error"). The cast
        // below throws unless the listener implements WeldariaExceptionCallback.
        val e = WeldariaException.fromThrowable(error)
        val message = error.message ?: "Unknown routing execute error"
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(message),
        )
        (listener as WeldariaExceptionCallback).onWeldariaException(e)
    }
}
