/*
 * Receives the result of the routing-installments step. A success is only logged. An error is also
 * pushed to the shared UI state as TransactionState.Error, so the reader UI can react to it.
 * Logging in both paths depends on the global LoggerEnabler flag.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.listeners.TransactionResultListener
import io.weldaria.terminalsdk.utils.LoggerEnabler
import timber.log.Timber

/**
 * Routing Installments Result Listener
 * Handles the result of a routing installments operation
 */
internal class RoutingInstallmentsResultListener internal constructor() :
    TransactionResultListener {

    override fun onTransactionSuccess() {
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal")
            .d("Routing installments sent successfully")
    }

    override fun onTransactionError(throwable: Throwable) {
        // tryEmit does not suspend, so this can run from any caller context.
        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(throwable))

        if (LoggerEnabler.enableLogs) Timber.tag("Terminal")
            .e("Routing installments failed: ${throwable.localizedMessage}")
    }

}
