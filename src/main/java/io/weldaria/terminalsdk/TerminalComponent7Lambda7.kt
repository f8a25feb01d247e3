/*
 * Reports a send-transaction failure for an unsupported platform: the listener gets a
 * TransactionFailure built from the supplied message, then a RoutingUnsupportedPlatformException
 * through its exception callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.RoutingUnsupportedPlatformException

internal class TerminalComponent7Lambda7(
    private val listener: SendTransactionListener,
    private val message: String
) : Function0<Unit> {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        val exceptionReporter: WeldariaExceptionCallback = listener
        // The exception takes no arguments, so the supplied message reaches only the typed failure
        // and not the exception.
        val exception: WeldariaException =
            RoutingUnsupportedPlatformException()
        listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(message))
        exceptionReporter.onWeldariaException(exception)
    }
}
