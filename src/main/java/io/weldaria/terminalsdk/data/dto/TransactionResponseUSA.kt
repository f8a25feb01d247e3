/*
 * Maps a US host's transaction reply onto one Kotlin data class for kotlinx.serialization
 * decoding, with the top-level fields mixing camelCase names, SerialName overrides and raw
 * snake_case property names. Nested classes under Event describe the receipt, card, merchant and
 * authorization blocks that an event can carry. Decoding goes from the outer transaction into
 * Event and then into Receipt or ReceiptDataUSA, and from there into the card, merchant, bank and
 * meta classes. The outer fields are lenient, but the receipt classes further down declare many
 * properties with no default, so decoding a receipt block needs nearly all of its keys.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id must be present; absent fields fall back to null, false or empty lists.
 *
 * The US host's transaction in its several reply shapes (camelCase gateway fields, the
 * operation-event form and the snake_case form); each reply fills the fields it carries.
 */
@Serializable
data class TransactionResponseUSA(
    val id: String,
    val status: String? = null,

    val amountOther: String? = null,
    val currency: Currency? = null,

    val createdAt: String? = null,
    val completedAt: String? = null,

    val pinRequired: Boolean = false,

    val card: Card? = null,

    val events: List<Event> = emptyList(),
    val performance: List<PerformanceItem> = emptyList(),

    val success: Boolean? = null,
    val requestedAmount: Int? = null,
    val tipsAmount: Int? = null,
    val transactionNumber: Int? = null,
    val transactionType: String? = null,
    val paymentType: String? = null,
    val scheme: String? = null,
    val reference: String? = null,
    val createdDate: String? = null,
    val cashierId: Int? = null,
    val siteId: Int? = null,
    val deviceId: Int? = null,
    val deviceMobileNumber: String? = null,
    val description: String? = null,
    val purchaseId: String? = null,
    val uuid: String? = null,
    val fromReceipt: Boolean? = null,
    val receiptPrinted: Boolean? = null,
    val surchargeAmount: Int? = null,
    val surchargePercentage: Int? = null,
    val surchargeValue: Int? = null,
    val debtRepay: Int? = null,
    val transactionJson: String? = null,
    val statusText: String? = null,
    val stan: String? = null,
    val mid: String? = null,
    val tid: String? = null,
    val acquirer: String? = null,
    val currentReceiptPrinted: Boolean? = null,
    val hasRecieptSent: Boolean? = false,
    val externalPaymentId : String? = null,

    @SerialName("operation_event")
    val operationEvent: List<Event> = emptyList(),
    @SerialName("operation_event_name")
    val operationEventName: String? = null,

    @SerialName("event") val event: Event? = null,
    @SerialName("ksn") val ksn: String? = null,
    @SerialName("raw_card_data") val rawCardData: String? = null,
    @SerialName("rrn") val rrn: String? = null,
    @SerialName("signature") val signature: String? = null,
    @SerialName("stayed_amount") val stayedAmount: String? = null,
    @SerialName("stayed_category_id") val stayedCategoryId: String? = null,
    @SerialName("stayed_unit") val stayedUnit: String? = null,

    val state: String? = null,
    val customer_reference: String? = null,
    val gui: String? = null,
    val original_gui: String? = null,
    val auth_code: String? = null,
    val arn: String? = null,
    val reversal_arn: String? = null,
    val amount: Int? = null,
    val currency_code: String? = null,
    val transaction_timestamp: String? = null,
    val card_info: CardInfo? = null,
) {
    // Card number and expiry as the camelCase reply sends them under "card"; both default to null,
    // so an empty object decodes to Card(null, null).
    @Serializable
    data class Card(
        @Serializable
        val pan: String? = null,
        @Serializable
        val exp: String? = null
    )

    /**
     * One step of the transaction. The gateway form carries id, status text, localization and
     * data; the receipt forms carry rrn, stan, type and the receipt (as "receipt" or
     * "receipt_data"); the authorization form carries the authorized amount.
     */
    @Serializable
    data class Event(
        val id: String? = null,
        val rrn: String? = null,
        val stan: String? = null,
        val type: String? = null,
        val status: String? = null,
        val statusText: String? = null,
        val createdDate: String? = null,
        val operator: String? = null,
        val data: EventData? = null,
        val localization: LocalizationFieldUSA? = null,
        val receipt: Receipt? = null,
        @SerialName("receipt_data")
        val receiptData: ReceiptDataUSA? = null,
        @SerialName("amount_authorized") val amountAuthorized: AmountAuthorized? = null,
    ) {
        /**
         * Arabic and English texts under the keys "ar" and "en"; a missing key gives an empty
         * string rather than null, so callers should test for blank text, not for null.
         */
        @Serializable
        data class LocalizationFieldUSA(
            @SerialName("ar")
            val arabic : String = "",
            @SerialName("en")
            val english : String = ""
        )

        /**
         * Amounts attached to a gateway event; amount and availableAmount are Int, so a JSON
         * number with a fractional part in those keys fails to decode, while prepareResponseAmount
         * takes one as a Double.
         */
        @Serializable
        data class EventData(
            val amount : Int? = null ,
            val availableAmount : Int? = null,
            val prepareResponseAmount : Double? = null,
        )

        /**
         * Issuing bank inside MerchantInfo; id and name have no default, so a bank object missing
         * either one fails the whole decode.
         */
        @Serializable
        data class BankInfo(
            val id: String,
            val name: LocalizationFieldUSA,
        )

        /**
         * One key/value pair from the receipt's "meta" array; both are required strings.
         */
        @Serializable
        data class MetaData(
            @SerialName("key") val key: String,
            @SerialName("value") val value: String,
        )

        /**
         * The wrapped receipt form: the property type is read from the JSON key "standard", not
         * "type", and id and data are required, so a "receipt" object needs all three keys.
         */
        @Serializable
        data class Receipt(
            @SerialName("standard")
            val type: String,
            val id: String,
            val data: ReceiptDataUSA,
        )

        /**
         * Full receipt body, reached either through Receipt.data or directly as Event.receiptData;
         * apart from token, tokenizationId and qrCode, every key is required, including nested
         * card, merchant, currency and amount_authorized, so one missing key fails the whole
         * transaction decode.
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

        /**
         * Authorized amount as a localized label and a string value, both optional; the value
         * stays a string, so any numeric parsing falls to the caller.
         */
        @Serializable
        data class AmountAuthorized(
            @SerialName("label") val label: LocalizationField? = null,
            @SerialName("value") val value: String? = null,
        )

        /**
         * Card block of a receipt, where brand_code, pan and exp must be present and pan_suffix
         * may be absent.
         */
        @Serializable
        data class CardInfo(
            @SerialName("brand_code") val brandCode: String,
            val pan: String,
            val exp: String,
            @SerialName("pan_suffix") val panSuffix: String? = null,
        )

        /**
         * Merchant identity on a receipt: id, name and address are required, and name and address
         * are localized through LocalizationFieldUSA, whose ar and en keys may each be absent.
         */
        @Serializable
        data class MerchantInfo(
            val id: String,
            val name: LocalizationFieldUSA,
            val address: LocalizationFieldUSA,
            val phone: String? = null,
            val mcc: String? = null,
            val bank: BankInfo? = null
        )
    }
}
