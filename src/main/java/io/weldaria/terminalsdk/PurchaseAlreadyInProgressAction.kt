package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure

/**
 * Function object for handling purchase operations when another purchase is already in progress.
 * This class is responsible for notifying the SendTransactionListener of transaction failure.
 *
 * @property sendTransactionListener The listener for transaction events that will be notified of the failure.
 */
internal class PurchaseAlreadyInProgressAction(
    private val sendTransactionListener: SendTransactionListener
) : () -> Unit {

    /**
     * Executes the action to notify the SendTransactionListener of the transaction failure.
     * Delegates to the sendTransactionListener.onSendTransactionFailure() method.
     */
    override fun invoke() {
        // Notify listener of the transaction failure
        sendTransactionListener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure("Transaction already in progress")
        )
    }
}
