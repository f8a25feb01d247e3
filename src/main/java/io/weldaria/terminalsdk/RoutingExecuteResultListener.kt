package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.TransactionResultListener
import io.weldaria.terminalsdk.utils.LoggerEnabler
import timber.log.Timber

/**
 * Records the outcome of a routing execute request. It writes to the log only when
 * LoggerEnabler.enableLogs is set, and has no other effect.
 */
internal class RoutingExecuteResultListener : TransactionResultListener {
    override fun onTransactionSuccess() {
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").d("Routing execute sent successfully")
    }

    override fun onTransactionError(throwable: Throwable) {
        if (LoggerEnabler.enableLogs) Timber.tag("Terminal").e("Routing execute failed: ${throwable.localizedMessage}")
    }
}
