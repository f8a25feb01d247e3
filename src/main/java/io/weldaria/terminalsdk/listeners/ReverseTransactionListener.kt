/*
 * Callbacks for reversing a transaction: success delivers a ReverseResponse, and failure delivers
 * a ReverseTransactionFailure describing what went wrong.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.ReverseResponse
import io.weldaria.terminalsdk.listeners.failures.ReverseTransactionFailure

interface ReverseTransactionListener : WeldariaExceptionCallback {
    fun onReverseTransactionCompleted(transactionResponse: ReverseResponse)
    fun onReverseTransactionFailure(reverseTransactionFailure: ReverseTransactionFailure)
}
