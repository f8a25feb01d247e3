/*
 * Reports a missing network connection to a JWT login listener when invoked as a plain function:
 * the listener first receives a login failure, then the same message wrapped as a local
 * WeldariaException.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.JWTLoginListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.JWTLoginFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class JwtNoNetworkNotifier(
    private val listener: JWTLoginListener,
) : () -> Unit {
    override fun invoke() {
        // The listener must also implement WeldariaExceptionCallback, or this cast throws before
        // any callback fires.
        val exceptionListener = listener as WeldariaExceptionCallback
        // The message text matches the login failure below.
        val weldariaException = WeldariaException.local("No network connection available")
        listener.onJWTLoginFailure(JWTLoginFailure.LoginFailure("No network connection available"))
        exceptionListener.onWeldariaException(weldariaException)
    }
}
