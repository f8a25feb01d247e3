/*
 * Builds a no-argument action that hands a successful routing response's items, together with the
 * routing session, to the listener.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.RoutingResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.listeners.RoutingLookupListener

internal class RoutingSuccessAction(
    private val listener: RoutingLookupListener,
    private val response: ApiResponse<RoutingResponse>,
    private val session: RoutingSession,
) : () -> Unit {

    override fun invoke() {
        notifySuccess()

    }

    private fun notifySuccess() {
        // Throws ClassCastException before notifying when the response is not ApiResponse.Success.
        listener.onRoutingLookupCompleted((response as ApiResponse.Success<RoutingResponse>).items, session)
    }
}
