/*
 * Reports a rejected payment amount to a routing-lookup listener, first as a
 * RoutingLookupFailure.Failure and then as a local WeldariaException, both with a message naming
 * the range 1 to 999999999999 minor units.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.RoutingLookupListener
import io.weldaria.terminalsdk.listeners.failures.RoutingLookupFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class RoutingLookupInvalidAmountReporter(
    private val listener: RoutingLookupListener
) : Function0<Unit> {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        val exceptionReporter: WeldariaExceptionCallback = listener
        // The range text is written out twice, here and in the failure below, so any change must
        // be made in both places to keep the two messages equal.
        val exception: WeldariaException = WeldariaException.local(
            "Invalid payment amount. Must be between 1 " +
                "and 999999999999 minor units."
        )
        listener.onRoutingLookupFailure(
            RoutingLookupFailure.Failure(
                "Invalid payment amount. Must be between 1 " +
                    "and 999999999999 minor units."
            )
        )
        exceptionReporter.onWeldariaException(exception)
    }
}
