/*
 * Binds a terminal, a transaction id and a listener into a function that forwards each
 * intermediate purchase response to the terminal's handler and returns the action that handler
 * chooses.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.usecases.SendTransactionUseCase
import io.weldaria.terminalsdk.listeners.SendTransactionListener

internal class IntermediatePurchaseResponseHandler(private val terminal: Terminal, private val transactionId: String, private val listener: SendTransactionListener) : (PurchaseResponse) -> SendTransactionUseCase.IntermediatePurchaseResponseAction {
    override fun invoke(purchaseResponse: PurchaseResponse): SendTransactionUseCase.IntermediatePurchaseResponseAction = terminal.handleIntermediatePurchaseResponse(transactionId, purchaseResponse, listener)
}
