package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure

/**
 * Function object for handling PIN entry errors.
 * This class is responsible for handling errors that occur during the PIN entry flow.
 *
 * @param state The current PinJobState.Pin containing error information.
 * @param sendTransactionListener The listener for handling transaction errors.
 */
internal class PinStateErrorAction(
    private val state: PinJobState,
    private val sendTransactionListener: SendTransactionListener
) : () -> Unit {
    /**
     * Executes the error handling action.
     * Updates the UI state and notifies the transaction listener of the PIN entry error.
     * Converts the PinJob error into an appropriate transaction failure.
     */
    override fun invoke() {
        // Update UI state to show error
        UIStateManager.transactionState.tryEmit(
            UIStateManager.TransactionState.Error(
                Throwable((state as PinJobState.Pin.Error).value.message)
            )
        )
        // Notify transaction listener of the failure
        sendTransactionListener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(
                "Pin Read Error: ${(state as PinJobState.Pin.Error).value.message}"
            )
        )
    }
}
