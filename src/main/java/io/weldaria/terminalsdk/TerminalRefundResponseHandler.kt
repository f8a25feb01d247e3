/*
 * Wraps Terminal's intermediate refund handling as a function of the response. It holds the intent
 * and transaction ids and both result callbacks.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.RefundResponse

/**
 * Ara iade yanıtını terminale iletir.
 */
internal class TerminalRefundResponseHandler(
    private val terminal: Terminal,
    private val intentId: String?,
    private val transactionId: String?,
    private val onRefundResponse: (RefundResponse) -> Unit,
    private val onError: (String) -> Unit,
) : (RefundResponse) -> Boolean {
    /**
     * Returns the terminal's Boolean unchanged.
     */
    override fun invoke(it: RefundResponse): Boolean =
        terminal.handleIntermediateRefundResponse(
            intentId,
            it,
            transactionId,
            onRefundResponse,
            onError,
        )
}
