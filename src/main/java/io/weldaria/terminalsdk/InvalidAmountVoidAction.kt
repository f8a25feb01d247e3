package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.VoidListener
import io.weldaria.terminalsdk.listeners.failures.VoidFailure
import io.weldaria.terminalsdk.utils.WeldariaException

// Purpose: This class handles the case when an invalid amount is provided for voiding a transaction.
// Key components: Listener instance.
class InvalidAmountVoidAction(
    private val listener: VoidListener
) : () -> Unit {

    // Purpose: This function is the main entry point for the invalid amount action.
    // Behavior: It invokes the runCheck function.
    override fun invoke() {
        this.runCheck()
    }

    // Purpose: This function reports the invalid amount to the listener.
    // Behavior: It triggers the onVoidFailure and onWeldariaException callbacks.
    private fun runCheck() {
        // The 1 to 999999999999 minor-unit range appears only in this text; nothing here checks an
        // amount, so the caller decides it is invalid first.
        val exception = WeldariaException.local("Invalid payment amount. Must be between 1 and 999999999999 minor units.")
        listener.onVoidFailure(VoidFailure.Failure("Invalid payment amount. Must be between 1 and 999999999999 minor units."))
        // Runs after onVoidFailure, so listeners see the typed failure first; an exception thrown
        // there skips this call.
        listener.onWeldariaException(exception)
    }
}
