/*
 * When invoked, reports the terminal's stalled-transaction message to an authorize listener, first
 * as an authorize failure, then as a local Weldaria exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class OpenRefundFailure(
    private val listener: AuthorizeListener,
    private val terminal: Terminal
) : Function0<Unit> {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        // The message is read from the terminal when this runs, not when the object is built.
        val exception = WeldariaException.local(terminal.stalledTransactionMessage)
        listener.onAuthorizeFailure(AuthorizeFailure.Failure(terminal.stalledTransactionMessage))
        listener.onWeldariaException(exception)
    }
}
