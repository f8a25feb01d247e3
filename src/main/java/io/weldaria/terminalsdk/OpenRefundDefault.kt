/*
 * When invoked, reports the terminal's stalled-transaction message to a capture-with-tap listener,
 * first as a capture failure, then as a local Weldaria exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.CaptureAuthorizationWithTapListener
import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationWithTapFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class OpenRefundDefault(
    private val listener: CaptureAuthorizationWithTapListener,
    private val terminal: Terminal
) : Function0<Unit> {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        // The message is read from the terminal each time this runs, not captured at construction,
        // and it is read once for each of the two callbacks.
        val exception = WeldariaException.local(terminal.stalledTransactionMessage)
        listener.onCaptureAuthorizationWithTapFailure(
            CaptureAuthorizationWithTapFailure.Failure(terminal.stalledTransactionMessage)
        )
        listener.onWeldariaException(exception)
    }
}
