/*
 * Reports an expired routing session to a SendTransactionListener: the constructor message goes
 * into a TransactionFailure, then a RoutingSessionExpiredException goes to the exception callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.RoutingSessionExpiredException

/** Reports an expired routing session as [SendTransactionFailure.TransactionFailure] + exception. */
internal class RoutingSessionExpiredReporter(
    private val listener: SendTransactionListener,
    private val message: String,
) : () -> Unit {
    override fun invoke() {
        // Built without arguments, so the message reaches the listener only through the typed
        // failure.
        val exception = RoutingSessionExpiredException()
        listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(message))
        listener.onWeldariaException(exception)
    }
}
