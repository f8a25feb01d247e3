/*
 * Reports a send-transaction failure whose text comes from the caller: the listener gets a
 * TransactionFailure with that message, then a local WeldariaException with the same message
 * through its exception callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class SendTransactionMessageReporter(private val listener: SendTransactionListener, private val message: String) : Function0<Unit> {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        val exceptionReporter: WeldariaExceptionCallback = listener
        val exception: WeldariaException = WeldariaException.local(message)
        listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(message))
        exceptionReporter.onWeldariaException(exception)
    }
}
