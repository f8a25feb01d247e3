package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The Turkish host's transaction. Unlike [TransactionResponse], its receipts carry the body as a
 * JSON object ([Event.ReceiptDataTurkey]).
 */
@Serializable
data class TransactionResponseTurkey(
    val id: String,
    val status: String? = null,
    val type: String? = null,
    val amount: String? = null,
    @SerialName("created_at")
    val createdAt: String? = null,
    val events: List<Event> = emptyList(),
) {
    @Serializable
    data class Event(
        val id: String? = null,
        val type: String? = null,
        val status: String? = null,
        val rrn: String? = null,
        val stan: String? = null,
        val receipt: Receipt,
    ) {
        @Serializable
        data class Receipt(
            val id: String,
            val standard: String? = null,
            @SerialName("operation_type")
            val operationType: String? = null,
            @SerialName("transaction_uuid")
            val transactionUuid: String? = null,
            val data: ReceiptDataTurkey,
        )

        /** The receipt body. Every field may be absent. */
        @Serializable
        data class ReceiptDataTurkey(
            @SerialName("transaction_uuid")
            val transactionUuid: String? = null,
            val status: String? = null,
            @SerialName("status_message")
            val statusMessage: LocalizationField? = null,
            @SerialName("is_approved")
            val isApproved: Boolean? = null,
            @SerialName("receipt_type")
            val receiptType: String? = null,
            val amount: String? = null,
            val currency: Currency? = null,
            @SerialName("approval_code")
            val approvalCode: String? = null,
            @SerialName("action_code")
            val actionCode: String? = null,
            val rrn: String? = null,
            val stan: String? = null,
            val tid: String? = null,
            val card: CardInfo? = null,
            @SerialName("start_at")
            val startAt: String? = null,
            @SerialName("end_at")
            val endAt: String? = null,
            @SerialName("qr_code")
            val qrCode: String? = null,
        )
    }
}
