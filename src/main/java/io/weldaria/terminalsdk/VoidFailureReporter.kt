package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.VoidListener
import io.weldaria.terminalsdk.listeners.failures.VoidFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class VoidFailureReporter(
    private val listener: VoidListener,
    private val terminal: Terminal,
) : () -> Unit {
    override fun invoke() {
        // Both callbacks carry the terminal's stalledTransactionMessage. The listener must also
        // implement WeldariaExceptionCallback, or the cast throws.
        val weldariaException = WeldariaException.local(terminal.stalledTransactionMessage)
        listener.onVoidFailure(VoidFailure.Failure(terminal.stalledTransactionMessage))
        (listener as WeldariaExceptionCallback).onWeldariaException(weldariaException)
    }
}
