/*
 * Reports a missing network connection to an email-verification listener when invoked as a plain
 * function: it first receives a general failure, then the same message wrapped as a local
 * WeldariaException.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.VerifyEmailListener
import io.weldaria.terminalsdk.listeners.failures.VerifyEmailFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class NoNetworkNotifier(
    private val listener: VerifyEmailListener,
) : () -> Unit {
    override fun invoke() {
        // The listener must also implement WeldariaExceptionCallback, or this cast throws before
        // any callback fires.
        val exceptionListener = listener as WeldariaExceptionCallback
        // Uses the same text as the failure below, so both callbacks carry one message.
        val weldariaException = WeldariaException.local("No network connection available")
        listener.onVerifyEmailFailure(VerifyEmailFailure.GeneralFailure("No network connection available"))
        exceptionListener.onWeldariaException(weldariaException)
    }
}
