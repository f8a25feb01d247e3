package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.RoutingSession
import io.weldaria.terminalsdk.data.dto.RoutingResponse
import io.weldaria.terminalsdk.listeners.failures.RoutingLookupFailure

/**
 * Reports a routing lookup: the RoutingResponse with the RoutingSession to continue with on
 * success, RoutingLookupFailure otherwise.
 */
interface RoutingLookupListener : WeldariaExceptionCallback {
    fun onRoutingLookupCompleted(response: RoutingResponse, session: RoutingSession)
    fun onRoutingLookupFailure(routingLookupFailure: RoutingLookupFailure)
}
