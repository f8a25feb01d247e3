/*
 * Handles a Success response when invoked, passing the purchase item to the listener for every
 * status. The status then picks the feedback: "approved" gives a single beep and the Success
 * state, and anything else gives a double beep and an Error state. Each beep depends on playSound
 * and each state on emitState.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.remote.StatusAwareApiResponse
import io.weldaria.terminalsdk.listeners.SendTransactionListener

internal class SuccessHandler(
    private val listener: SendTransactionListener,
    private val response: StatusAwareApiResponse<PurchaseResponse>,
    private val playSound: Boolean,
    private val useCase: SendTransactionUseCase,
    private val emitState: Boolean,
) : () -> Unit {
    override fun invoke() {
        handle()
    }

    private fun handle() {
        // Throws ClassCastException unless the response is the Success variant, before any
        // callback fires.
        val success = response as StatusAwareApiResponse.Success<PurchaseResponse>

        listener.onSendTransactionCompleted(success.item)

        // The match is exact and case-sensitive, so both "Approved" and "declined" take the else
        // branch.
        if (success.item.status == "approved") {
            if (playSound) useCase.playBeep()
            if (emitState) {
                UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
            }
        } else {
            if (playSound) useCase.playDoubleBeep()
            if (emitState) {
                UIStateManager.transactionState.tryEmit(
                    UIStateManager.TransactionState.Error(
                        Exception("Transaction failed with status: ${success.item.status}")
                    )
                )
            }
        }
    }
}
