/*
 * Forwards a completed RefundResponse straight to the listener. It is passed as the success
 * handler when the refund PIN flow builds its response handler.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.listeners.RefundTransactionListener

internal class RefundResponseHandler(
    private val listener: RefundTransactionListener
) : (RefundResponse) -> Unit {
    override fun invoke(response: RefundResponse) {
        listener.onRefundTransactionCompleted(response)
    }
}
