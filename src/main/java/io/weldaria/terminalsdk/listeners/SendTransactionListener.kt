/*
 * Callbacks for sending a transaction: success delivers a PurchaseResponse, and failure delivers a
 * SendTransactionFailure describing what went wrong.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure

interface SendTransactionListener : WeldariaExceptionCallback {
    fun onSendTransactionCompleted(transactionResponse: PurchaseResponse)
    fun onSendTransactionFailure(sendTransactionFailure: SendTransactionFailure)
}
