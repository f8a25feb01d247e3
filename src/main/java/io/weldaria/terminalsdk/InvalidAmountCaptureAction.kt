package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.CaptureAuthorizationListener
import io.weldaria.terminalsdk.listeners.failures.CaptureAuthorizationFailure
import io.weldaria.terminalsdk.utils.WeldariaException

// Purpose: This class handles the case when an invalid amount is provided for capturing authorization.
// Key components: Listener instance.
class InvalidAmountCaptureAction(
    private val listener: CaptureAuthorizationListener
) : () -> Unit {

    // Purpose: This function is the main entry point for the invalid amount action.
    // Behavior: It invokes the runCheck function.
    override fun invoke() {
        this.runCheck()
    }

    // Purpose: This function reports the invalid amount to the listener.
    // Behavior: It triggers the onCaptureAuthorizationFailure and onWeldariaException callbacks.
    private fun runCheck() {
        // The 1 to 999999999999 minor-unit bound lives only in the message; nothing here checks an
        // amount, so callers detect the invalid value before invoking.
        val exception = WeldariaException.local("Invalid payment amount. Must be between 1 and 999999999999 minor units.")
        listener.onCaptureAuthorizationFailure(CaptureAuthorizationFailure.Failure("Invalid payment amount. Must be between 1 and 999999999999 minor units."))
        // Called after onCaptureAuthorizationFailure, so the typed failure arrives first; a throw
        // from that callback skips this one.
        listener.onWeldariaException(exception)
    }
}
