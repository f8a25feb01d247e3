package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.RoutingLookupListener
import io.weldaria.terminalsdk.listeners.failures.RoutingLookupFailure
import io.weldaria.terminalsdk.utils.RoutingUnsupportedPlatformException

internal class RoutingUnsupportedAction(
    private val listener: RoutingLookupListener,
    private val message: String,
) : () -> Unit {

    override fun invoke() {
        notifyUnsupported()

    }

    /**
     * The listener must also implement WeldariaExceptionCallback. The failure gets the caller's
     * message, while each call creates a new RoutingUnsupportedPlatformException.
     */
    private fun notifyUnsupported() {
        val callback = listener as WeldariaExceptionCallback
        val error = RoutingUnsupportedPlatformException()
        listener.onRoutingLookupFailure(RoutingLookupFailure.Failure(message))
        callback.onWeldariaException(error)
    }
}
