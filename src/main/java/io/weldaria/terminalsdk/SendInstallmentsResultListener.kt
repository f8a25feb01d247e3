/*
 * A listener for sending installments that only writes log lines, and only when
 * LoggerEnabler.enableLogs is set. It logs a debug line on success and an error line with the
 * throwable's localized message on failure. Unlike the routing listener, it leaves the UI state
 * untouched.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.TransactionResultListener
import io.weldaria.terminalsdk.utils.LoggerEnabler
import timber.log.Timber

/**
 * Send Installments Result Listener
 * Handles the result of a send installments operation
 */
internal class SendInstallmentsResultListener internal constructor() :
    TransactionResultListener {
    override fun onTransactionSuccess() {
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal")
            .d("Installments sent successfully")
    }

    override fun onTransactionError(throwable: Throwable) {
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal")
            .e("Installments failed: ${throwable.localizedMessage}")
    }
}
