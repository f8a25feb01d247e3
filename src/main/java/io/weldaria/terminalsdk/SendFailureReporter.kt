package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class SendFailureReporter(
    private val listener: SendTransactionListener,
    private val terminal: Terminal,
) : () -> Unit {
    override fun invoke() {
        // The same stalledTransactionMessage goes to both callbacks. The listener must also
        // implement WeldariaExceptionCallback, or the cast throws.
        val weldariaException = WeldariaException.local(terminal.stalledTransactionMessage)
        listener.onSendTransactionFailure(SendTransactionFailure.TransactionFailure(terminal.stalledTransactionMessage))
        (listener as WeldariaExceptionCallback).onWeldariaException(weldariaException)
    }
}
