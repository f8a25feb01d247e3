/*
 * Handles the backend purchase result: it traces the transaction id if logging is on, then asks
 * the terminal to confirm that transaction with the current performance stats.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.PerformanceStats
import timber.log.Timber

/**
 * Backend satın alma sonucunu loglar ve işlemi onaylamayı dener.
 */
internal class TerminalPurchaseResponseHandler(
    private val intent: String?,
    private val terminal: Terminal,
) : (PurchaseResponse) -> Unit {
    override fun invoke(it: PurchaseResponse) {
        // With no lastTransaction, the trace logs a null id.
        if (LoggerEnabler.enableLogs) {
            Timber.tag("ReceiptNfcTrace").d(
                "intent=%s backend purchase completed transactionId=%s",
                intent,
                it.lastTransaction?.id,
            )
        }
        // The id may be null here, and the terminal decides whether to confirm.
        terminal.confirmTransactionIfPossible(
            it.lastTransaction?.id,
            PerformanceStats.getPerformanceStats(),
        )
    }
}
