package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthorizeResponse(
    val details: IntentDetails,
    val status: String
) {
    fun getLastTransaction(): TransactionResponse? {
        return details.transactions.lastOrNull()
    }
    
    fun getLastReceipt(): TransactionResponse.Event.Receipt? {
        // Receipt comes from the first event of the latest transaction; null if either list is
        // empty.
        return details.transactions.lastOrNull()?.events?.firstOrNull()?.receipt
    }
    
    internal fun getLastEmvData(): String {
        return details.getLastEmvData()
    }
}
