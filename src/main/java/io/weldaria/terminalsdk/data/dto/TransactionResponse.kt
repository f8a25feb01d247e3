package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonTransformingSerializer

val json = Json {
    // Fields absent from the DTOs are skipped rather than failing decoding.
    ignoreUnknownKeys = true
    isLenient = true
}

/** Reads a receipt body sent either as JSON text or as a JSON object, keeping it as JSON text. */
private object ReceiptBodySerializer : JsonTransformingSerializer<String>(String.serializer()) {
    override fun transformDeserialize(element: JsonElement): JsonElement =
        if (element is JsonPrimitive) element else JsonPrimitive(element.toString())
}

/**
 * One transaction of an intent (a card read sent to the host, a capture, a reversal ...). Each
 * event carries the receipt the host produced for it; the receipt body is kept as the JSON text the
 * server sent (see [Event.Receipt.receiptData] for the decoded form).
 */
@Serializable
data class TransactionResponse(
    val id: String,
    val status: Status,
    val type: String? = null,
    val amount: String? = null,
    @SerialName("created_at")
    val createdAt: String? = null,
    val events: List<Event> = emptyList(),
    @SerialName("emv_data")
    val emvData: String? = null,
) {

    /** Written under lowercase names (see StatusSerializerDelegate). */
    @Serializable
    enum class Status {
        @SerialName("approved")
        APPROVED,

        @SerialName("declined")
        DECLINED,

        @SerialName("pending")
        PENDING,

        @SerialName("claimed")
        CLAIMED,

        @SerialName("error")
        ERROR,
    }

    /**
     * The EMV data the host returned: the transaction's own, else the newest event's that has
     * one, else null.
     */
    fun resolveEmvData(): String? = emvData ?: events.lastOrNull { it.emvData != null }?.emvData

    @Serializable
    data class Event(
        val id: String? = null,
        val type: String? = null,
        val status: Status,
        val rrn: String? = null,
        val stan: String? = null,
        @SerialName("emv_data")
        val emvData: String? = null,
        val receipt: Receipt,
    ) {

        /**
         * data is the receipt body as JSON text; the reversal path rewrites it in place.
         */
        @Serializable
        data class Receipt(
            val id: String,
            val standard: String? = null,
            @SerialName("operation_type")
            val operationType: String? = null,
            @SerialName("transaction_uuid")
            val transactionUuid: String? = null,
            @Serializable(with = ReceiptBodySerializer::class)
            val data: String,
        ) {
            /** The receipt body decoded, or null when it is not a receipt object. */
            val receiptData: ReceiptData?
                get() = runCatching { json.decodeFromString<ReceiptData>(data) }.getOrNull()

            /** The receipt body in the US (EPX) receipt format, or null when it is not one. */
            val ePXReceipt: TransactionResponseUSA.Event.ReceiptDataUSA?
                get() = runCatching { json.decodeFromString<TransactionResponseUSA.Event.ReceiptDataUSA>(data) }.getOrNull()
        }

        /**
         * The receipt body. Every field may be absent.
         */
        @Serializable
        data class ReceiptData(
            @SerialName("transaction_uuid")
            val transactionUuid: String? = null,
            val status: String? = null,
            @SerialName("status_message")
            val statusMessage: LocalizationField? = null,
            @SerialName("is_approved")
            val isApproved: Boolean? = null,
            @SerialName("is_reversed")
            val isReversed: Boolean? = null,
            @SerialName("receipt_type")
            val receiptType: String? = null,
            val amount: String? = null,
            val currency: Currency? = null,
            @SerialName("approval_code")
            val approvalCode: String? = null,
            @SerialName("auth_code")
            val authCode: String? = null,
            @SerialName("action_code")
            val actionCode: String? = null,
            @SerialName("amount_authorized")
            val amountAuthorized: TransactionResponseUSA.Event.AmountAuthorized? = null,
            val rrn: String? = null,
            val stan: String? = null,
            val tid: String? = null,
            val mid: String? = null,
            val token: String? = null,
            @SerialName("tokenization_id")
            val tokenizationId: String? = null,
            val card: CardInfo? = null,
            val merchant: Merchant? = null,
            @SerialName("start_at")
            val startAt: String? = null,
            @SerialName("end_at")
            val endAt: String? = null,
            @SerialName("supported_languages")
            val supportedLanguages: List<String>? = null,
            @SerialName("qr_code")
            val qrCode: String? = null,
            val version: String? = null,
        )

        @Serializable
        data class Merchant(
            val id: String? = null,
            val name: LocalizationField? = null,
            val address: LocalizationField? = null,
            val phone: String? = null,
            val mcc: String? = null,
        )
    }
}
