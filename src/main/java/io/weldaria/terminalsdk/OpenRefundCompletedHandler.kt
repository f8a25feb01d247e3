package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.listeners.OpenRefundListener

// Purpose: This class handles the completion scenario when an open refund operation is successfully completed.
// Key components: Listener instance.
class OpenRefundCompletedHandler(
    private val listener: OpenRefundListener
) : (RefundResponse) -> Unit {

    // Purpose: This function is the main entry point for the open refund completed handler.
    // Behavior: It invokes the complete function.
    // Inputs: response
    override fun invoke(response: RefundResponse) {
        // The response reaches the listener as received; no status check is made and no exception
        // callback fires on this path.
        this.complete(response)
    }

    // Purpose: This function triggers the onOpenRefundCompleted callback with the response.
    // Inputs: response
    private fun complete(response: RefundResponse) =
        listener.onOpenRefundCompleted(response)
}
