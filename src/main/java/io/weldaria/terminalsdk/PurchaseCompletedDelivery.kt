/*
 * Deferred delivery of a completed purchase: when invoked, passes the response captured at
 * construction to the listener's completion callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.SendTransactionListener

internal class PurchaseCompletedDelivery(
    private val listener: SendTransactionListener,
    private val response: PurchaseResponse
) : Function0<Unit> {
    override fun invoke() {
        deliverCompleted()
    }

    private fun deliverCompleted() {
        listener.onSendTransactionCompleted(response)
    }
}
