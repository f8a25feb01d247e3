/*
 * Reports a send-transaction failure for a response of the ParseFailure variant when invoked,
 * passing the message to the failure callback and the response's request exception to
 * onWeldariaException.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure

internal class FailureReporter(
    private val emitState: Boolean,
    private val listener: SendTransactionListener,
    private val message: String,
    private val response: StatusAwareApiResponse<PurchaseResponse>,
): () -> Unit {
    override fun invoke() {
        report()
    }

    private fun report() {
        // Unlike the other reporters, the optional UI state is emitted before the listener
        // callbacks, and it is Success rather than Error.
        if (emitState) {
            UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
        }
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(
                message
            )
        )
        // Throws ClassCastException unless the response is StatusAwareApiResponse.ParseFailure.
        listener.onWeldariaException(
            (response as StatusAwareApiResponse.ParseFailure).requestException
        )
    }
}
