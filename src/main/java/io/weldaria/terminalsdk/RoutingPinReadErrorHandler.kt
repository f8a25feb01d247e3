/*
 * Handles a failed PIN read on the send-transaction path in the same way as the refund version. It
 * posts an Error state with the PIN error's message to the UI flow. It then reports a
 * TransactionFailure and a local WeldariaException, both prefixed "Pin Read Error: ", to the
 * SendTransactionListener in that order.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class RoutingPinReadErrorHandler(
    private val state: PinJobState,
    private val listener: SendTransactionListener
) : () -> Unit {
    override fun invoke() {
        emitError()
    }

    private fun emitError() {
        UIStateManager.transactionState.tryEmit(
            UIStateManager.TransactionState.Error(
                Throwable(
                    (state as PinJobState.Pin.Error).value.message
                )
            )
        )
        val error = WeldariaException.local(
            "Pin Read Error: ${(state as PinJobState.Pin.Error).value.message}"
        )
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(
                "Pin Read Error: ${(state as PinJobState.Pin.Error).value.message}"
            )
        )
        listener.onWeldariaException(error)
    }
}
