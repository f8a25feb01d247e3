/*
 * Forwards a verify-mobile error to the listener twice, first as a VerificationFailure holding the
 * error's message, which may be null, then as a WeldariaException.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.VerifyMobileListener
import io.weldaria.terminalsdk.listeners.failures.VerifyMobileFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class VerifyMobileError(
    private val listener: VerifyMobileListener,
    private val error: Exception,
) : () -> Unit {
    override fun invoke() {
        // Cast throws before any callback if the listener lacks WeldariaExceptionCallback.
        val callback = listener as WeldariaExceptionCallback
        // Wraps the given throwable itself rather than a fixed local message.
        val exception = WeldariaException.fromThrowable(error)
        listener.onVerifyMobileFailure(VerifyMobileFailure.VerificationFailure(error.message))
        callback.onWeldariaException(exception)
    }
}
