/*
 * Deserialized reverse result that exposes its newest transaction, the receipt from that
 * transaction's first event, and EMV data taken from the details.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReverseResponse(
    val details: ReverseDetails,
    val status: String,

    ) {

    val lastTransaction: TransactionResponse?
        get() = details.transactions.lastOrNull()

    /**
     * Null if there are no transactions or no events, or if the first event has no receipt.
     */
    val lastReceipt: TransactionResponse.Event.Receipt?
        get() = lastTransaction
            ?.let { it.events?.firstOrNull()?.receipt }

    internal fun getLastEmvData(): String? {
        return details.getLastEmvData()
    }
}
