/*
 * Serializable authorization reply whose helpers pull the newest transaction, its first event's
 * receipt and the EMV data out of details.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthorizeResponse(
    val details: IntentDetails,
    val status: String
) {
    val lastTransaction: TransactionResponse?
        get() = details.transactions.lastOrNull()
    
    /**
     * Null when there are no transactions or events.
     */
    val lastReceipt: TransactionResponse.Event.Receipt?
        get() = details.transactions.lastOrNull()?.events?.firstOrNull()?.receipt
    
    internal fun getLastEmvData(): String? {
        return details.lastEmvData
    }
}
