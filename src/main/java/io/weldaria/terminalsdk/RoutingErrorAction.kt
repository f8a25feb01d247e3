/*
 * Builds a no-argument action that reports a failed routing lookup: the listener gets a failure
 * carrying the caller's message, then the request exception taken from the error response.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.RoutingResponse
import io.weldaria.terminalsdk.data.remote.ApiResponse
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.RoutingLookupListener
import io.weldaria.terminalsdk.listeners.failures.RoutingLookupFailure

internal class RoutingErrorAction(
    private val listener: RoutingLookupListener,
    private val response: ApiResponse<RoutingResponse>,
    private val message: String,
) : () -> Unit {

    override fun invoke() {
        notifyError()

    }

    /**
     * The listener must implement WeldariaExceptionCallback and the response must be
     * ApiResponse.Error; both casts run before any callback fires.
     */
    private fun notifyError() {
        val callback = listener as WeldariaExceptionCallback
        val error = (response as ApiResponse.Error).requestException
        // The failure text comes from the constructor, not from this response, so the two may
        // differ.
        listener.onRoutingLookupFailure(RoutingLookupFailure.Failure(message))
        callback.onWeldariaException(error)
    }
}
