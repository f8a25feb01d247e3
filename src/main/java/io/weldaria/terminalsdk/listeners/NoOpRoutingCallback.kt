package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.RoutingSession
import io.weldaria.terminalsdk.data.dto.RoutingResponse

// Default callback that ignores the routing response and session.
internal object NoOpRoutingCallback : (RoutingResponse, RoutingSession) -> Unit {
    /**
     * Both arguments are dropped; the session is neither kept nor used.
     */
    override fun invoke(
        response: RoutingResponse,
        routingSession: RoutingSession
    ) {
    }
}
