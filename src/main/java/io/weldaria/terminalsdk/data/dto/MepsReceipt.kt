/*
 * Models a receipt as a kotlinx.serialization data class, binding snake_case JSON keys to Kotlin
 * properties through SerialName. Amounts, codes and timestamps stay strings; currency, card,
 * merchant and authorized amount are nested serializable types.
 */
package io.weldaria.terminalsdk.data.dto

/**
 * Only meta has a default, so decoding fails if any other key is absent, while a missing meta
 * yields an empty list. Properties without SerialName, such as stan, rrn or tid, use their own
 * names as keys.
 */
@kotlinx.serialization.Serializable
data class MepsReceipt(
    @kotlinx.serialization.SerialName("batch_number")
    val batchNumber: String,
    @kotlinx.serialization.SerialName("transaction_uuid")
    val transactionUuid: String,
    @kotlinx.serialization.SerialName("supported_languages")
    val supportedLanguages: List<String>,
    @kotlinx.serialization.SerialName("receipt_type")
    val receiptType: String,
    val status: String,
    @kotlinx.serialization.SerialName("auth_code")
    val authCode: String,
    @kotlinx.serialization.SerialName("action_code")
    val actionCode: String,
    @kotlinx.serialization.SerialName("invoice_number")
    val invoiceNumber: String,
    val amount: String,
    @kotlinx.serialization.SerialName("amount_authorized")
    val amountAuthorized: AuthorizedAmountDto,
    val currency: Currency,
    val stan: String,
    val rrn: String,
    val tid: String,
    @kotlinx.serialization.SerialName("start_at")
    val startAt: String,
    @kotlinx.serialization.SerialName("end_at")
    val endAt: String,
    val version: String,
    val card: CardDetailsDto,
    val merchant: MerchantDtoMeps,
    val meta: List<TransactionResponseUSA.Event.MetaData> = emptyList(),
    @kotlinx.serialization.SerialName("qr_code")
    val qrCode: String
)
