/*
 * Models a transaction response as kotlinx.serialization classes; nesting only scopes names, so
 * the receipt type is reached as TransactionResponseUSA.Event.ReceiptDataUSA.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * No property has a default value, so with default Json settings decoding fails when any of these
 * keys is missing.
 */
@Serializable
class TransactionResponseUSA(
    val status: String,
    val currency: Currency,
    val card: Card
) {
    @Serializable
    class Event(
        val rrn: String,
        val stan: String,
        val status: String
    ) {
        /**
         * Data class, so equality and copy cover every field; token, tokenizationId and qrCode
         * accept null, but their keys are still required.
         */
        @Serializable
        data class ReceiptDataUSA(
            val transactionUuid: String,
            val supportedLanguages: List<String>,
            val receiptType: String,
            val status: String,
            val authCode: String,
            val actionCode: String,
            val amount: String,
            val amountAuthorized: AmountAuthorized,
            val currency: Currency,
            val stan: String,
            val rrn: String,
            val tid: String,
            val startAt: String,
            val endAt: String,
            val version: String,
            val token: String?,
            val tokenizationId: String?,
            val card: CardInfo,
            val merchant: MerchantInfo,
            val meta: List<MetaData>,
            val qrCode: String?
        )
    }
}
