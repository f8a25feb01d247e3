/*
 * Reports a send-transaction failure for a response of the Error variant when invoked. It first
 * sends the message to the failure callback, then sends the response's request exception. Only if
 * emitState is true does it also emit an Error UI state built from that exception's English text.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure

internal class ErrorReporter(
    private val listener: SendTransactionListener,
    private val message: String,
    private val response: StatusAwareApiResponse<PurchaseResponse>,
    private val emitState: Boolean,
) : () -> Unit {
    override fun invoke() {
        report()
    }

    private fun report() {
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(message)
        )
        // If the response is any other variant, this cast throws ClassCastException after the
        // failure callback has already run.
        listener.onWeldariaException(
            (response as StatusAwareApiResponse.Error).requestException
        )
        if (emitState) {
            UIStateManager.transactionState.tryEmit(
                UIStateManager.TransactionState.Error(
                    Exception((response as StatusAwareApiResponse.Error).requestException.messageError.error.english)
                )
            )
        }
    }
}
