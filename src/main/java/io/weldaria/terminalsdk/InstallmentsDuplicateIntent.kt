/*
 * Reports to the send-transaction listener that a transaction with this intent id is already in
 * flight.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.DuplicateInFlightIntentException

internal class InstallmentsDuplicateIntent(
    private val listener: SendTransactionListener,
    private val intentId: String,
) : () -> Unit {
    override fun invoke() {
        val e = DuplicateInFlightIntentException(intentId)
        // The failure callback fires before the exception callback, and both carry the same intent
        // id.
        listener.onSendTransactionFailure(
            SendTransactionFailure.DuplicateInFlightIntent(
                "Duplicate request for an in-flight transaction",
                intentId,
            ),
        )
        listener.onWeldariaException(e)
    }
}
