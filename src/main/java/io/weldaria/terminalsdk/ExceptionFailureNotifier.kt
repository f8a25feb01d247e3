package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.VerifyEmailListener
import io.weldaria.terminalsdk.listeners.failures.VerifyEmailFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class ExceptionFailureNotifier(
    private val listener: VerifyEmailListener,
    private val exception: Exception,
) : () -> Unit {
    override fun invoke() {
        // The listener must also implement WeldariaExceptionCallback, or this cast throws
        // ClassCastException before either callback runs.
        val exceptionListener = listener as WeldariaExceptionCallback
        val weldariaException = WeldariaException.fromThrowable(exception)
        // The typed failure is delivered first, then the same exception wrapped as a
        // WeldariaException.
        listener.onVerifyEmailFailure(VerifyEmailFailure.GeneralFailure(exception.message))
        exceptionListener.onWeldariaException(weldariaException)
    }
}
