/*
 * When invoked, puts an error state into UIStateManager's transaction flow, then reports the PIN
 * read failure to the send-transaction listener and passes on a local exception with the same
 * message.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

class PinReadErrorCallback(
    private val state: PinJobState,
    private val listener: SendTransactionListener
) : () -> Unit by {
    UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(
        Throwable((state as PinJobState.Pin.Error).value.message))
    )
    val exception = WeldariaException.local("Pin Read Error: ${state.value.message}")
    listener.onSendTransactionFailure(
        SendTransactionFailure.TransactionFailure(
            "Pin Read Error: ${state.value.message}"
        )
    )
    listener.onWeldariaException(exception)
}
