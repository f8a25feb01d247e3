package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.RoutingSessionExpiredException

/**
 * Reports [RoutingSessionExpiredException] to the [SendTransactionListener].
 */
internal class RoutingSessionExpiredHandler(
    private val listener: SendTransactionListener,
    private val transactionId: String,
) : () -> Unit {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        val e = RoutingSessionExpiredException()
        // The failure carries the transaction id, not a message. The listener must also implement
        // WeldariaExceptionCallback, or the cast throws after this failure is delivered.
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(transactionId),
        )
        (listener as WeldariaExceptionCallback).onWeldariaException(e)
    }
}
