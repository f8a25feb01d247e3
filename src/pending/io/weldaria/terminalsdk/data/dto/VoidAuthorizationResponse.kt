package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class VoidAuthorizationResponse(
    val details: IntentDetails,
    val status: String,
) {

    fun getLastTransaction(): TransactionResponse? {
        // Null when there are no transactions.
        return details.transactions.lastOrNull()

               }

    fun getLastReceipt(): TransactionResponse.Event.Receipt? {
        // Uses the first event of the last transaction; null if either is absent.
        return this.details.transactions.lastOrNull()?.events?.getOrNull(0)?.receipt

          }

    internal fun getLastEmvData(): String? {
        return details.lastEmvData
        }
}
