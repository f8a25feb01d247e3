/*
 * Serializable intent response that exposes its last transaction and the receipt from that
 * transaction's first event.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class IntentResponseTurkey(
    val details: IntentDetailsTurkey,
    val status: String
) {
    val lastTransaction
        get() = details.transactions.lastOrNull()

    /**
     * Null if there is no transaction, no events, or no receipt on the first event.
     */
    val lastReceipt: TransactionResponseTurkey.Event.Receipt?
        get() = details.transactions.lastOrNull()?.events?.firstOrNull()?.receipt
}
