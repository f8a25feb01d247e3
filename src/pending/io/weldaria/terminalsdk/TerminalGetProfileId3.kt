/*
 * Gets a RefundWithoutTapUseCase from the terminal on every call and passes each argument to it
 * unchanged, nulls included. The function itself returns Unit, so the caller gets no result value
 * from it.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.Location
import io.weldaria.terminalsdk.data.usecases.RefundWithoutTapUseCase
import io.weldaria.terminalsdk.listeners.RefundTransactionListener

private suspend fun terminalGetProfileId3(
    terminal: Terminal,
    location: Location?,
    email: String?,
    customerReferenceNumber: String?,
    receiptId: String?,
    amount: Long?,
    listener: RefundTransactionListener
) {
     val refundWithoutTapUseCase: RefundWithoutTapUseCase = terminal.provideRefundWithoutTapUseCase()
     refundWithoutTapUseCase.invoke(location, email, customerReferenceNumber, receiptId, amount, listener)
}
