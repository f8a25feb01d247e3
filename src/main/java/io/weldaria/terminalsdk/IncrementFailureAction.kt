package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.IncrementAuthorizationListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.IncrementAuthorizationFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class IncrementFailureAction(
    private val listener: IncrementAuthorizationListener
) : (String) -> Unit {
    /**
     * The same reason text goes to both the failure callback and the exception. The listener must
     * implement WeldariaExceptionCallback, otherwise the cast throws.
     */
    override fun invoke(reason: String) {
        val exception = WeldariaException.local(reason)
        listener.onIncrementAuthorizationFailure(IncrementAuthorizationFailure.Failure(reason))
        (listener as WeldariaExceptionCallback).onWeldariaException(exception)
    }
}
