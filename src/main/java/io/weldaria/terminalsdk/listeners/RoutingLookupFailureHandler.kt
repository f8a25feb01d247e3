/*
 * Ignores any RoutingLookupFailure handed to it; as an object, one stateless instance is shared.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.RoutingLookupFailure

// No-op callback.
internal object RoutingLookupFailureHandler : (RoutingLookupFailure) -> Unit {
    override fun invoke(failure: RoutingLookupFailure) {
    }

}
