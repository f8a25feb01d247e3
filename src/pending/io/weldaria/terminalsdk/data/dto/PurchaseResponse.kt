package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseResponse(
        val details: IntentDetails, val status: String
) {
    internal fun getLastEmvData(): String {
        return details.lastEmvData
    }

    fun getLastReceipt(): TransactionResponse.Event.Receipt? {
        // Null when there are no transactions or no events list; an empty events list throws.
        return details.transactions.lastOrNull()?.events?.get(0)?.receipt
    }

    fun getLastTransaction(): TransactionResponse? {
        return details.transactions.lastOrNull()
    }
}
