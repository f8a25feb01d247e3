package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReverseResponse(
    val details: ReverseDetails,
    val status: String,

    ) {

    public fun getLastTransaction(): TransactionResponse? {
        // Null when details holds no transactions.
        return details.transactions.lastOrNull()
    }

    /**
     * Receipt comes from the first event of the last transaction; null when either is absent.
     */
    fun getLastReceipt(): TransactionResponse.Event.Receipt? {
        return getLastTransaction()
            ?.let { it.events?.get(0)?.receipt }
    }

    internal fun getLastEmvData(): String {
        return details.lastEmvData
    }
}
