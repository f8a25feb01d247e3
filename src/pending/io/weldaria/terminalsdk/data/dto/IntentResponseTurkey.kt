package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class IntentResponseTurkey(
    val details: IntentDetailsTurkey,
    val status: String
) {
    fun getLastTransaction() = details.transactions.lastOrNull()

    fun getLastReceipt(): TransactionResponseTurkey.Event.Receipt? {
        // Takes the receipt from the last transaction's first event; null without transactions.
        return details.transactions.lastOrNull()?.events?.get(0)?.receipt
    }
}
