package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.JWTLoginListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.JWTLoginFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class JwtFailureNotifier(
    private val listener: JWTLoginListener,
    private val exception: Exception,
) : () -> Unit {
    override fun invoke() {
        // The listener must also implement WeldariaExceptionCallback, or this cast throws
        // ClassCastException before either callback runs.
        val exceptionListener = listener as WeldariaExceptionCallback
        val weldariaException = WeldariaException.fromThrowable(exception)
        // The login failure is delivered first, then the same exception wrapped as a
        // WeldariaException.
        listener.onJWTLoginFailure(JWTLoginFailure.LoginFailure(exception.message))
        exceptionListener.onWeldariaException(weldariaException)
    }
}
