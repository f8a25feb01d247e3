/*
 * Reports a terminal that is not ready to a send-transaction listener: a TransactionFailure with
 * the text "Terminal not ready", then a local WeldariaException with the same text through the
 * listener's exception callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class TerminalComponent7Lambda5(
    private val listener: SendTransactionListener
) : Function0<Unit> {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        val exceptionReporter: WeldariaExceptionCallback = listener
        val exception: WeldariaException = WeldariaException.local("Terminal not ready")
        listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure("Terminal not ready"))
        exceptionReporter.onWeldariaException(exception)
    }
}
