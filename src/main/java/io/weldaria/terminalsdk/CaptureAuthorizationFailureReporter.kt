/*
 * Turns a capture-authorization error string into two reports on one listener: a
 * CaptureAuthorizationFailure.Failure carrying the text, then a local WeldariaException with the
 * same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.CaptureAuthorizationListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class CaptureAuthorizationFailureReporter(
    private val listener: CaptureAuthorizationListener
) : Function1<String, Unit> {
    override fun invoke(error: String) {
        // This assignment compiles only because CaptureAuthorizationListener is also a
        // WeldariaExceptionCallback, so both reports land on the same object.
        val exceptionReporter: WeldariaExceptionCallback = listener
        val exception: WeldariaException = WeldariaException.local(error)
        listener.onCaptureAuthorizationFailure(CaptureAuthorizationFailure.Failure(error))
        exceptionReporter.onWeldariaException(exception)
    }
}
