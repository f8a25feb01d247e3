/*
 * Listens for the outcome of one transaction's confirmation and only logs it under the Timber tag
 * "sendConfirmation": success at debug level, and failure at warning level with the failure's
 * string form. Both are gated on LoggerEnabler.enableLogs as it stands when each callback runs.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.Confirmed
import io.weldaria.terminalsdk.listeners.SendConfirmationListener
import io.weldaria.terminalsdk.listeners.failures.ConfirmationFailure
import io.weldaria.terminalsdk.utils.LoggerEnabler
import timber.log.Timber

class TerminalConfirmTransactionLoggingListener(
    private val transactionId: String
) : SendConfirmationListener {
    override fun onSendConfirmationSuccess(confirmed: Confirmed) {
        if (LoggerEnabler.enableLogs) {
            val forest = Timber.tag("sendConfirmation")
            forest.d("Confirmation success for transaction $transactionId")
        }
    }

    override fun onSendConfirmationFailure(error: ConfirmationFailure) {
        if (LoggerEnabler.enableLogs) {
            val forest = Timber.tag("sendConfirmation")
            forest.w("Confirmation failed for transaction $transactionId: $error")
        }
    }
}
