/*
 * When invoked, hands the purchase response held since construction to the send-transaction
 * listener's completion callback, once per invocation.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.SendTransactionListener

internal class PurchaseCompletedNotifier(
    private val listener: SendTransactionListener,
    private val response: PurchaseResponse
) : Function0<Unit> {
    override fun invoke() {
        notifyCompleted()
    }

    private fun notifyCompleted() {
        listener.onSendTransactionCompleted(response)
    }
}
