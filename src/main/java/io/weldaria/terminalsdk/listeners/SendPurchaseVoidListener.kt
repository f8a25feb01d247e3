/*
 * Callbacks for voiding a purchase: success delivers an IntentResponseTurkey, and failure reuses
 * SendTransactionFailure, the same type the SendTransactionListener callbacks use.
 */
package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.IntentResponseTurkey
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure

/**
 * Turkey-specific Send Purchase Void Listener
 */
interface SendPurchaseVoidListener : WeldariaExceptionCallback {
    fun onSendPurchaseVoidCompleted(purchaseVoidResponse: IntentResponseTurkey)
    fun onSendPurchaseVoidFailure(sendPurchaseVoidFailure: SendTransactionFailure)
}
