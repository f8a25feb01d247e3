/*
 * Holds a void reply's intent details and status, with shortcuts into the newest transaction.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class VoidAuthorizationResponse(
    val details: IntentDetails,
    val status: String,
) {

    val lastTransaction: TransactionResponse?
        get() = details.transactions.lastOrNull()

    /**
     * Null if there are no transactions, the last one has no events, or its first event has no
     * receipt.
     */
    val lastReceipt: TransactionResponse.Event.Receipt?
        get() = this.details.transactions.lastOrNull()?.events?.getOrNull(0)?.receipt

    internal fun getLastEmvData(): String? {
        return details.lastEmvData
        }
}
