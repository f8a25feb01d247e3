package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.utils.PerformanceStats

/**
 * Confirms the last transaction of a purchase response, if there is one,
 * together with the current performance stats.
 */
internal class TryAcquirePurchaseHandler(
    private val terminal: Terminal,
) : (PurchaseResponse) -> Unit {

    override fun invoke(purchaseResult: PurchaseResponse) {
        // When the response has no last transaction, a null id is passed through with the stats.
        terminal.confirmTransactionIfPossible(
            purchaseResult.lastTransaction?.id,
            PerformanceStats.getPerformanceStats(),
        )
    }
}
