/*
 * Callbacks for voiding a refund: success delivers an IntentResponseTurkey, and failure reuses
 * RefundTransactionFailure instead of a dedicated failure type.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.IntentResponseTurkey
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure

/**
 * Turkey-specific Refund Void Listener
 */
interface RefundVoidListener : WeldariaExceptionCallback {
    fun onRefundVoidCompleted(refundVoidResponse: IntentResponseTurkey)
    fun onRefundVoidFailure(refundTransactionFailure: RefundTransactionFailure)
}
