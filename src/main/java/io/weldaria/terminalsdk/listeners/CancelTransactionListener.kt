/*
 * Callbacks for cancelling a transaction: success delivers the canceled state as a
 * PurchaseResponse, and failure delivers a CancelTransactionFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.failures.CancelTransactionFailure

interface CancelTransactionListener : WeldariaExceptionCallback {
    fun onCancelTransactionSuccess(canceledState: PurchaseResponse)
    fun onCancelTransactionFailure(cancelTransactionFailure: CancelTransactionFailure)
}
