/*
 * Runs when a purchase-with-tip response arrives: it traces the intent and transaction id when
 * logging is enabled, then asks the terminal to confirm that transaction along with the current
 * performance stats.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.PerformanceStats
import timber.log.Timber

/**
 * Logs the completed purchase-with-tip and confirms its last transaction.
 */
internal class PurchaseCompletionHandler(
    private val intent: String,
    private val terminal: Terminal
) : (PurchaseResponse) -> Unit {
    override fun invoke(response: PurchaseResponse) {
        if (LoggerEnabler.enableLogs) {
            Timber.tag("ReceiptNfcTrace").d(
                "intent=%s backend purchase-with-tip completed transactionId=%s",
                intent,
                response.lastTransaction?.id,
            )
        }
        // The id is null when the response carries no last transaction, and it is passed on
        // unchanged.
        terminal.confirmTransactionIfPossible(response.lastTransaction?.id, PerformanceStats.getPerformanceStats())
    }
}
