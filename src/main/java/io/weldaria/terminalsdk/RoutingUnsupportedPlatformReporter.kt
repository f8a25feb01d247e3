/*
 * Reports an unsupported routing platform to a SendTransactionListener: the constructor message
 * becomes a TransactionFailure, followed by a RoutingUnsupportedPlatformException on the exception
 * callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.RoutingUnsupportedPlatformException

/** Reports an unsupported routing platform as [SendTransactionFailure.TransactionFailure] + exception. */
internal class RoutingUnsupportedPlatformReporter(
    private val listener: SendTransactionListener,
    private val message: String,
) : () -> Unit {
    override fun invoke() {
        // Takes no message argument, so the caller's text appears only in the typed failure passed
        // next.
        val exception = RoutingUnsupportedPlatformException()
        listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(message))
        listener.onWeldariaException(exception)
    }
}
