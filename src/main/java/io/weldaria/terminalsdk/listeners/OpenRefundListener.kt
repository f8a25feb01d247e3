package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.listeners.failures.OpenRefundFailure

/**
 * Reports an open refund (a refund not tied to an earlier purchase): RefundResponse on success,
 * OpenRefundFailure otherwise.
 */
interface OpenRefundListener : WeldariaExceptionCallback {
    fun onOpenRefundCompleted(refundResponse: RefundResponse)
    fun onOpenRefundFailure(openRefundFailure: OpenRefundFailure)
}
