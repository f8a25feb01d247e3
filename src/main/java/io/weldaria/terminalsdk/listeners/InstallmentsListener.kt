package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure

/**
 * Reports an installments purchase: PurchaseResponse on success; failures reuse
 * SendTransactionFailure.
 */
interface InstallmentsListener : WeldariaExceptionCallback {
    fun onInstallmentsCompleted(transactionResponse: PurchaseResponse)
    fun onInstallmentsFailure(sendTransactionFailure: SendTransactionFailure)
}
