/*
 * Handles a routing lookup failure by releasing the purchase held under the stored id.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.failures.RoutingLookupFailure

internal class RoutingFailureReleaser(
    private val terminal: Terminal,
    private val id: String,
) : (RoutingLookupFailure) -> Unit {

    override fun invoke(failure: RoutingLookupFailure) {
        onFailure(failure)
    }

    /**
     * Every failure kind leads to the same release.
     */
    private fun onFailure(@Suppress("UNUSED_PARAMETER") failure: RoutingLookupFailure) {
        terminal.releasePurchase(id)
    }
}
