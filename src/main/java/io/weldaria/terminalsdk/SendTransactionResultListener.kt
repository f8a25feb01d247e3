package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.TransactionResultListener
import io.weldaria.terminalsdk.utils.LoggerEnabler
import timber.log.Timber

/**
 * A simple implementation of the TransactionResultListener interface that handles transaction results.
 * This class logs transaction success or failure events using Timber when logging is enabled.
 */
class SendTransactionResultListener : TransactionResultListener {
    /**
     * Called when a transaction is successfully completed.
     * Logs a success message if logging is enabled.
     */
    override fun onTransactionSuccess() {
        // This only logs. The success is not passed on anywhere.
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").d("Transaction sent successfully")
    }

    /**
     * Called when a transaction fails.
     * Logs the error message if logging is enabled.
     *
     * @param throwable The error that occurred during the transaction.
     */
    override fun onTransactionError(throwable: Throwable) {
        // Only the message is logged, not the stack trace. A throwable with no message logs as
        // "Transaction failed: null".
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").e("Transaction failed: ${throwable.message}")
    }
}
