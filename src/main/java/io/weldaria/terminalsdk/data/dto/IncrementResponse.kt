/*
 * Deserializes a status string plus intent details, and exposes the newest transaction, its
 * receipt and the EMV data read from those details.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class IncrementResponse(
        val details: IntentDetails,
        @SerialName("status")
        val status: String,
) {
    val lastTransaction: TransactionResponse?
        get() = details.transactions.lastOrNull()

    /**
     * Reads only the first event of the last transaction, so this is null when there are no
     * transactions, no events, or no receipt.
     */
    val lastReceipt: TransactionResponse.Event.Receipt?
        get() = details.transactions.lastOrNull()?.events?.firstOrNull()?.receipt

    internal fun getLastEmvData(): String? {
        return details.lastEmvData
    }

}
