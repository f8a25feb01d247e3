package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.CaptureAuthorizationListener

// Purpose: This class helps in sending the Capture Authorization request with the given details.
// Key components: Terminal instance, amount, transaction ID, reference ID and listener.
class CaptureAuthorizationSender(
    private val terminal: Terminal,
    private val amount: Long,
    private val transactionId: String,
    private val referenceId: String,
    private val listener: CaptureAuthorizationListener
) {

    // Purpose: This function sends the Capture Authorization request.
    // Behavior: Sends the request with the given details and listener.
    suspend operator fun invoke() {
        // No amount or ID check is done here; invoke returns Unit, so the outcome reaches the
        // caller only through the listener passed along.
        terminal.sendCaptureAuthorizationRequest(
            amount, transactionId, referenceId, listener
        )
    }
}
