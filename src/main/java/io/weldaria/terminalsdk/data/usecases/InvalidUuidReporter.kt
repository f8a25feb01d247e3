/*
 * Reports a malformed transaction UUID when invoked, using a fixed local text, so it needs no
 * server response. It calls the failure callback, then sends a local WeldariaException, then
 * optionally emits an Error UI state.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Uses one message for the failure callback, the local WeldariaException and the optional Error
 * state.
 */
internal class InvalidUuidReporter(
    private val listener: SendTransactionListener,
    private val emitState: Boolean,
) : () -> Unit {
    override fun invoke() {
report()
    }

    private fun report() {
        val msg = "Invalid UUID format, please check the transaction details."
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(msg)
        )
        listener.onWeldariaException(
            WeldariaException.local(msg)
        )
        // When emitState is false the UI state is left as it was, but the listener still receives
        // both callbacks.
        if (emitState) {
            UIStateManager.transactionState.tryEmit(
                UIStateManager.TransactionState.Error(
                    Exception(msg)
                )
            )
        }
    }
}
