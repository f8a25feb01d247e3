package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure

/**
 * Action that executes when a PIN read error occurs
 * 
 * @property state The current PIN job state containing error information
 * @property sendTransactionListener The listener to notify about transaction failure
 * @invoke Updates UI state and notifies listener about PIN read error and returns void
 */
internal class PinReadErrorAction(
    private val state: PinJobState,
    private val sendTransactionListener: SendTransactionListener
) : () -> Unit {
    override fun invoke() {
        // state must be PinJobState.Pin.Error; any other subtype makes the cast throw before
        // either notification.
        UIStateManager.transactionState.tryEmit(
            UIStateManager.TransactionState.Error(
                Throwable((state as PinJobState.Pin.Error).value.message)
            )
        )
        // The UI is updated first, then the listener; its text prefixes the same message with "Pin
        // Read Error: ".
        sendTransactionListener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(
                "Pin Read Error: ${(state as PinJobState.Pin.Error).value.message}"
            )
        )
    }
}
