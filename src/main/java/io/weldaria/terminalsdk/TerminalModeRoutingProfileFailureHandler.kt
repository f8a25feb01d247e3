package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GetRoutingProfileListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.GetRoutingProfileFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class TerminalModeRoutingProfileFailureHandler(
    private val listener: GetRoutingProfileListener,
) : (String) -> Unit {

    /**
     * The failure callback runs before the exception callback. The cast throws unless the listener
     * also implements WeldariaExceptionCallback.
     */
    override fun invoke(msg: String) {
        val exception = WeldariaException.local(msg)
        listener.onGetRoutingProfileFailure(GetRoutingProfileFailure.GeneralFailure(msg))
        (listener as WeldariaExceptionCallback).onWeldariaException(exception)
    }
}
