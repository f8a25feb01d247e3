/*
 * Reports a second lookup request for an intent that is still in flight. The routing-lookup
 * listener first gets a DuplicateInFlightIntent failure with a fixed message and the intent id,
 * then a DuplicateInFlightIntentException for the same id through its exception callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.RoutingLookupListener
import io.weldaria.terminalsdk.listeners.failures.RoutingLookupFailure
import io.weldaria.terminalsdk.utils.DuplicateInFlightIntentException
import io.weldaria.terminalsdk.utils.WeldariaException

internal class RoutingLookupDuplicateInFlightReporter(
    private val listener: RoutingLookupListener,
    private val intentId: String
) : Function0<Unit> {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        // RoutingLookupListener must be a WeldariaExceptionCallback for this line to compile, so
        // the listener is the only receiver of both reports.
        val exceptionReporter: WeldariaExceptionCallback = listener
        val exception: WeldariaException =
            DuplicateInFlightIntentException(intentId)
        listener.onRoutingLookupFailure(
            RoutingLookupFailure.DuplicateInFlightIntent(
                "Duplicate request for an in-flight transaction",
                intentId
            )
        )
        exceptionReporter.onWeldariaException(exception)
    }
}
