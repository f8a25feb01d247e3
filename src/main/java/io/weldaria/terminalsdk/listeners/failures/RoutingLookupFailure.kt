/*
 * Closed set of routing lookup failures, each case carrying a message.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class RoutingLookupFailure {

    data class Failure(
        val message: String
    ) : RoutingLookupFailure()

    data class DuplicateInFlightIntent(
        val message: String,
        val intentId: String? = null
    ) : RoutingLookupFailure()
}
