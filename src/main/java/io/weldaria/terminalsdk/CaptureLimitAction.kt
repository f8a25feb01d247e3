/*
 * Reports a capture amount over the limit to an authorization listener in two ways. It sends a
 * capture authorization failure, then sends a local WeldariaException to the same listener treated
 * as an exception callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.CaptureAuthorizationListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationFailure
import io.weldaria.terminalsdk.utils.WeldariaException

private class CaptureLimitAction (private val listener: CaptureAuthorizationListener) : () -> Unit {
    override fun invoke() {
        val msg = "Transaction amount exceeds the maximum limit of 50,000.00"
        // Unchecked cast. A listener that doesn't implement WeldariaExceptionCallback throws here,
        // before any callback fires.
        val callback = listener as WeldariaExceptionCallback
        val exception = WeldariaException.local(
            message              = msg,
        )
        // The failure callback fires before the exception callback, and both carry the same
        // message text.
        listener.onCaptureAuthorizationFailure(CaptureAuthorizationFailure.Failure(msg))
        callback.onWeldariaException(exception)
    }
}
