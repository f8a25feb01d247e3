package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.LoggerEnabler

import timber.log.Timber

// Purpose: This class provides a mechanism to log failure details during a purchase operation.
// Key components: intent, LoggerEnabler
// Android-specific concepts: Uses Timber for logging and LoggerEnabler for controlling log visibility.
class PurchaseFailureLogger(
    private val intent: String
) : (SendTransactionFailure) -> Unit {

    // Purpose: This function is the entry point for the purchase failure logging operation.
    // Behavior: It calls the logFailure function to handle the actual logging.
    // Inputs: failure - the failure detail.
    override fun invoke(failure: SendTransactionFailure) {
        this.logFailure(failure)
    }

    // Purpose: This function logs the failure detail if logging is enabled.
    // Behavior: It uses Timber to log the failure detail and checks if logging is enabled before doing so.
    // Inputs: failure - the failure detail.
    // Edge cases: Nothing is logged if LoggerEnabler.enableLogs is false.
    private fun logFailure(failure: SendTransactionFailure) {
        // The flag is read on every call, so changing LoggerEnabler.enableLogs at runtime affects
        // the next logged failure.
        if (!LoggerEnabler.enableLogs) return
        // The %s placeholders format intent and failure with their toString(), giving e.g.
        // "intent=X backend purchase failed failure=Y".
        Timber.tag("ReceiptNfcTrace").d(
            "intent=%s backend purchase failed failure=%s",
            intent,
            failure
        )
    }
}
