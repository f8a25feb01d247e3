/*
 * Callbacks for adding a tip: success delivers the resulting PurchaseResponse, and failure
 * delivers a TipTransactionFailure.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.failures.TipTransactionFailure

interface TipTransactionListener : WeldariaExceptionCallback {
    fun onTipTransactionSuccess(tipResponse : PurchaseResponse)
    fun onTipTransactionFailure(tipTransactionFailure: TipTransactionFailure)
}
