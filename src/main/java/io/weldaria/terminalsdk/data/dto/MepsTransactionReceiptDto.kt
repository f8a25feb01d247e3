/*
 * Maps a transaction receipt's snake_case JSON keys onto Kotlin properties through
 * kotlinx.serialization, with card, currency, merchant and meta entries held as nested types.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property except qrCode and supportedLanguages lacks a default, so decoding fails unless
 * the JSON has all those keys. Those two become null when absent. Amount and the start and end
 * times stay unparsed strings.
 */
@Serializable
data class MepsTransactionReceiptDto(
    @SerialName("transaction_uuid")
    val transactionUuid: String,

    @SerialName("invoice_number")
    val invoiceNumber: String,

    @SerialName("batch_number")
    val batchNumber: String,

    @SerialName("rrn")
    val rrn: String,

    @SerialName("tid")
    val tid: String,

    @SerialName("card")
    val card: MepsCardDto,

    @SerialName("meta")
    val meta: List<TransactionResponseUSA.Event.MetaData>,

    @SerialName("stan")
    val stan: String,

    @SerialName("amount")
    val amount: String,

    @SerialName("end_at")
    val endAt: String,

    @SerialName("status")
    val status: String,

    @SerialName("version")
    val version: String,

    @SerialName("currency")
    val currency: Currency,

    @SerialName("qr_code")
    val qrCode: String? = null,

    @SerialName("merchant")
    val merchant: TransactionResponseUSA.Event.MerchantInfo,

    @SerialName("start_at")
    val startAt: String,

    @SerialName("auth_code")
    val authCode: String,

    @SerialName("action_code")
    val actionCode: String,

    @SerialName("receipt_type")
    val receiptType: String,

    @SerialName("supported_languages")
    val supportedLanguages: List<String>? = null,

    )
