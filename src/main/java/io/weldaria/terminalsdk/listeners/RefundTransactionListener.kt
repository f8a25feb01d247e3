/*
 * Callbacks for refunding a transaction: success delivers a RefundResponse, and failure delivers a
 * RefundTransactionFailure describing what went wrong.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure

interface RefundTransactionListener : WeldariaExceptionCallback {
    fun onRefundTransactionCompleted(refundResponse: RefundResponse)
    fun onRefundTransactionFailure(refundTransactionFailure: RefundTransactionFailure)
}
