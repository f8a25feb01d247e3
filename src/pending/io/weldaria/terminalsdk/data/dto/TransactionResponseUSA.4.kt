/*
 * Kotlinx-serialization models for a terminal transaction response: the top level carries id,
 * status, currency and card, while the nested Event holds a Receipt whose data is a
 * ReceiptDataUSA.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties without defaults are required, so decoding fails if any of their keys is missing.
 */
@Serializable
data class TransactionResponseUSA(
    // Transaction Info
    val id: String,
    val status: String,
    val currency: Currency,

    // Card Info

    val card: Card,

    ) {
    @Serializable
    data class Event(
        val rrn: String,
        val stan: String,
        val type: String,
        val status: String,
        val receipt: Receipt,
    ) {
        /**
         * The JSON key "standard" is read into and written from the property named type.
         */
        @Serializable
        data class Receipt(
            @SerialName("standard")
            val type: String,
            val id: String,
            val data: ReceiptDataUSA,
        )

        /**
         * Amounts stay strings. token, tokenizationId and qrCode default to null when absent, but
         * meta has no default, so default Json settings require its key, even if null.
         */
        @Serializable
        data class ReceiptDataUSA(
            // Core Transaction Data
            val transactionUuid: String,
            val supportedLanguages: List<String>,
            val receiptType: String,
            val status: String,
            val authCode: String,
            val actionCode: String,

            // Financial Data
            val amount: String,
            val amountAuthorized: AmountAuthorized,
            val currency: Currency,
            // Routing & Reference
            val stan: String,
            val rrn: String,
            val tid: String,
            val startAt: String,
            val endAt: String,

            val version: String,

            // Tokenization
            val token: String? = null,
            val tokenizationId: String? = null,

            // Card Details

            val card: CardInfo,

            // Merchant Info
            val merchant: MerchantInfo,

            // Metadata
            val meta: List<MetaData>?,

            // QR Code (optional)
            val qrCode: String? = null,
        )
    }
}
