/*
 * Reports a ParseFailure response when invoked, sending the message to the failure callback and
 * then the response's request exception to onWeldariaException.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure

internal class ParseFailureReporter(
    private val listener: SendTransactionListener,
    private val message: String,
    private val response: StatusAwareApiResponse<PurchaseResponse>,
    private val emitState: Boolean,
    private val exception: Exception,
) : () -> Unit {
    override fun invoke() {
        report()
    }

    private fun report() {
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(message)
        )
        // Throws ClassCastException unless the response is StatusAwareApiResponse.ParseFailure.
        listener.onWeldariaException(
            (response as StatusAwareApiResponse.ParseFailure).requestException
        )
        // The Error state carries the separately passed exception, not the response's request
        // exception.
        if (emitState) {
            UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(exception))
        }
    }
}
