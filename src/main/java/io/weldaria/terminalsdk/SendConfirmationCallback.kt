package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.Confirmed
import io.weldaria.terminalsdk.listeners.SendConfirmationListener
import io.weldaria.terminalsdk.listeners.failures.ConfirmationFailure
import io.weldaria.terminalsdk.utils.LoggerEnabler
import timber.log.Timber

/**
 * Implementation of the SendConfirmationListener interface that handles confirmation responses.
 * This class logs confirmation success or failure events using Timber when logging is enabled.
 */
internal class SendConfirmationCallback : SendConfirmationListener {

    /**
     * Called when a confirmation is successfully sent.
     * Logs a success message if logging is enabled.
     *
     * @param confirmed The confirmation data that was sent successfully.
     */
    override fun onSendConfirmationSuccess(confirmed: Confirmed) {
        // Confirmation results are only logged. No caller is told whether the confirmation
        // succeeded or failed.
        if (LoggerEnabler.enableLogs) Timber.tag("sendTransaction").d("Send confirmation success")
    }

    /**
     * Called when a confirmation fails to send.
     * Logs the failure event if logging is enabled.
     *
     * @param error The confirmation failure that occurred.
     */
    override fun onSendConfirmationFailure(error: ConfirmationFailure) {
        // A failure is logged at debug level, not error level, and nothing is rethrown.
        if (LoggerEnabler.enableLogs) Timber.tag("sendTransaction").d("Send confirmation failure: $error")
    }
}
