package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.RoutingLookupListener
import io.weldaria.terminalsdk.listeners.failures.RoutingLookupFailure
import io.weldaria.terminalsdk.utils.WeldariaException

// Routes the stalled-transaction failure to both the typed listener and global error callback.
internal class QrCodeErrorAction(
    private val listener: RoutingLookupListener,
    private val terminal: Terminal
) : () -> Unit {

    // Executes the main reaction.
    override fun invoke() {
        reportQrCodeError()
    }

    // Reports the terminal's stalled-transaction message through both typed and global error callbacks.
    private fun reportQrCodeError() {
        // The message is read from the terminal when the action runs, not when it is built.
        val message = terminal.stalledTransactionMessage
        // The typed routing failure is reported first, then the global exception, with the same
        // text.
        listener.onRoutingLookupFailure(
            RoutingLookupFailure.Failure(message)
        )
        listener.onWeldariaException(WeldariaException.local(message))
    }
}
