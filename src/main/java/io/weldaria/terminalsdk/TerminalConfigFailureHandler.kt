package io.weldaria.terminalsdk

import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.listeners.GetTerminalConfigListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a terminal config failure to the listener as an unexpected error and as a local [WeldariaException].
 */
internal class TerminalConfigFailureHandler(
    private val listener: GetTerminalConfigListener,
) : (String) -> Unit {

    /**
     * Calls the config failure callback first, then the exception callback. The listener must also
     * implement WeldariaExceptionCallback, or the cast throws.
     */
    override fun invoke(msg: String) {
        val exception = WeldariaException.local(msg)
        listener.onGetTerminalConfigFailure(WeldaRiaError.UnexpectedError(msg))
        (listener as WeldariaExceptionCallback).onWeldariaException(exception)
    }
}
