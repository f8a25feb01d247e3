package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.RoutingResponse

// Purpose: This class handles the release of the purchase resources.
// Key components: The Terminal instance and the transaction ID to release.
class RoutingReleaseAction(
    private val terminal: Terminal,
    private val transactionId: String
) : (RoutingResponse, RoutingSession) -> Unit {

    // Purpose: This function is the main entry point for the release action.
    // Behavior: It invokes the releasePurchase function; response and session are not used.
    override fun invoke(response: RoutingResponse, session: RoutingSession) {
        // Response and session are ignored, so every call releases the transaction ID fixed at
        // construction, whatever the routing result was.
        this.releasePurchase()
    }

    // Purpose: This function releases the purchase resources.
    // Behavior: It calls the terminal's releasePurchase function with the given transaction ID.
    private fun releasePurchase() {
        terminal.releasePurchase(transactionId)
    }
}
