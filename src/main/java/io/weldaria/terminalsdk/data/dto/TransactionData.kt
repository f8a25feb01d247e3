/*
 * Holds one transaction record decoded from JSON with kotlinx.serialization. Every property is
 * nullable and defaults to null, so a missing key decodes to null instead of failing, while
 * snake_case keys are mapped to camelCase names through SerialName.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys absent from this class still fail decoding unless the Json instance ignores unknown keys;
 * amount arrives as plain text, whereas amountAuthorized is a nested Amount object.
 */
@Serializable
data class TransactionData(
    val rrn: String? = null,
    val tid: String? = null,
    val card: CardInfo? = null,
    val meta: List<MetaInfo>? = null,
    val stan: String? = null,
    val amount: String? = null,
    @SerialName("end_at") val endAt: String? = null,
    val status: String? = null,
    val version: String? = null,
    val currency: Currency? = null,
    val merchant: MerchantUSA? = null,
    @SerialName("start_at") val startAt: String? = null,
    @SerialName("auth_code") val authCode: String? = null,
    @SerialName("action_code") val actionCode: String? = null,
    @SerialName("receipt_type") val receiptType: String? = null,
    @SerialName("amount_authorized") val amountAuthorized: Amount? = null,
    @SerialName("supported_languages") val supportedLanguages: List<String>? = null,
    @SerialName("transaction_uuid") val transactionUuid: String? = null,
)
