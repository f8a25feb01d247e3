/*
 * Declares the kotlinx.serialization model for decoding a transaction response: a top-level object
 * holding an event name and a list of events, each wrapping one receipt record. Decoding flows
 * from the outer class through Event into ReceiptDataUSA, so every serial name here must match the
 * incoming JSON key exactly.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Transaction response with nested events; each event carries the receipt data,
// whose fields map to the receipt's JSON keys.
@Serializable
data class TransactionResponseUSA(
    @SerialName("operation_event")
    val operationEvent: List<Event>,
    @SerialName("operation_event_name")
    val operationEventName: String
) {
    /**
     * One entry of operation_event; receipt_data has no default, so an event without it fails
     * decoding, while an empty event list still decodes.
     */
    @Serializable
    data class Event(
        @SerialName("receipt_data")
        val receiptData: ReceiptDataUSA
    ) {
        /**
         * Only token, tokenization_id and qr_code may be absent, since they alone have defaults;
         * any other missing key makes decoding throw. Amounts stay strings, so no numeric parsing
         * happens here.
         */
        @Serializable
        data class ReceiptDataUSA(
            @SerialName("transaction_uuid")
            val transactionUuid: String,
            @SerialName("supported_languages")
            val supportedLanguages: List<String>,
            @SerialName("receipt_type")
            val receiptType: String,
            @SerialName("status")
            val status: String,
            @SerialName("auth_code")
            val authCode: String,
            @SerialName("action_code")
            val actionCode: String,
            @SerialName("amount")
            val amount: String,
            @SerialName("amount_authorized")
            val amountAuthorized: AmountAuthorized,
            @SerialName("currency")
            val currency: Currency,
            @SerialName("stan")
            val stan: String,
            @SerialName("rrn")
            val rrn: String,
            @SerialName("tid")
            val tid: String,
            @SerialName("start_at")
            val startAt: String,
            @SerialName("end_at")
            val endAt: String,
            @SerialName("version")
            val version: String,
            @SerialName("token")
            val token: String? = null,
            @SerialName("tokenization_id")
            val tokenizationId: String? = null,
            @SerialName("card")
            val card: CardInfo,
            @SerialName("merchant")
            val merchant: MerchantInfo,
            @SerialName("meta")
            val meta: List<MetaData>,
            @SerialName("qr_code")
            val qrCode: String? = null
        )

    }

}
