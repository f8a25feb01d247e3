package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.listeners.failures.OpenRefundFailure
import io.weldaria.terminalsdk.utils.WeldariaException

// Purpose: This class handles the failure scenario when an open refund operation fails.
// Key components: Listener instance.
class OpenRefundFailureAction(
    private val listener: OpenRefundListener
) : (String) -> Unit {

    // Purpose: This function is the main entry point for the open refund failure action.
    // Behavior: It invokes the reportFailure function.
    // Inputs: message
    override fun invoke(message: String) {
        this.reportFailure(message)
    }

    // Purpose: This function reports the failure to the listener.
    // Behavior: It triggers the onOpenRefundFailure and onWeldariaException callbacks.
    // Inputs: message
    private fun reportFailure(message: String) {
        // The same message feeds both GeneralFailure and the exception, so both callbacks show
        // identical text.
        val exception = WeldariaException.local(message)
        listener.onOpenRefundFailure(OpenRefundFailure.GeneralFailure(message))
        // Runs after onOpenRefundFailure; an exception thrown there prevents this call.
        listener.onWeldariaException(exception)
    }
}
