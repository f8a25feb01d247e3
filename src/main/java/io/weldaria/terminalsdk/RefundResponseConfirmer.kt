/*
 * Acts as a refund-response handler that asks the terminal to confirm the response's last
 * transaction, passing the current performance stats.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.utils.PerformanceStats

internal class RefundResponseConfirmer(
    private val terminal: Terminal,
) : (RefundResponse) -> Unit {

    override fun invoke(response: RefundResponse) {
        confirmLastTransaction(response)
    }

    private fun confirmLastTransaction(response: RefundResponse) {
        // A missing last transaction yields a null id.
        terminal.confirmTransactionIfPossible(response.lastTransaction?.id, PerformanceStats.getPerformanceStats())
    }
}
