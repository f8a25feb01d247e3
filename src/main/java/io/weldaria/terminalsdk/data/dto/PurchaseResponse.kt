package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class PurchaseResponse(
        val details: IntentDetails, val status: String
) {
    internal fun getLastEmvData(): String? {
        return details.lastEmvData
    }

    // Null when there are no transactions, no events list, or an empty events list.
    val lastReceipt: TransactionResponse.Event.Receipt?
        get() = details.transactions.lastOrNull()?.events?.firstOrNull()?.receipt

    val lastTransaction: TransactionResponse?
        get() = details.transactions.lastOrNull()
}
