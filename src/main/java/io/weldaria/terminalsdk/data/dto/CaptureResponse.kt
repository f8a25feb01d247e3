package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CaptureResponse(
  val details: IntentDetails,
  val status: String,
) {
    /**
     * Null when details.transactions is empty; otherwise the list's final entry.
     */
    val lastTransaction: TransactionResponse?
        get() = details.transactions.lastOrNull()

    // Receipt of the first event of the last transaction
    val lastReceipt: TransactionResponse.Event.Receipt?
        get() = details.transactions.lastOrNull()?.events?.firstOrNull()?.receipt
}
