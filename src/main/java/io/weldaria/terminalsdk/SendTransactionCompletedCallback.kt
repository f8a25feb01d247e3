package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.SendTransactionListener

/**
 * Captures a listener and its PurchaseResponse so completion can be delivered later as a
 * no-argument function.
 */
internal class SendTransactionCompletedCallback(
    private val listener: SendTransactionListener,
    private val response: PurchaseResponse,
) : Function0<Unit> {
    override fun invoke() {
        listener.onSendTransactionCompleted(response)
    }
}
