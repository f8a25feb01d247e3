package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Receipt data in the POS Line format, as provided by the SDK.
 */
@Serializable
data class POSLineReceipt(
    @SerialName("transaction_uuid")
    val transactionUuid: String,

    /**
     * Language codes supported by this receipt
     */
    @SerialName("supported_languages")
    val supportedLanguages: List<String> = emptyList(),

    @SerialName("receipt_type")
    val receiptType: String? = null,

    val status: String? = null,
    val message: String? = null,

    @SerialName("auth_code")
    val authCode: String? = null,

    @SerialName("action_code")
    val actionCode: String? = null,

    val amount: String? = null,

    @SerialName("amount_authorized")
    val amountAuthorized: io.weldaria.terminalsdk.data.dto.LabelField<String>? = null,

    val currency: Currency? = null,

    @Serializable(with = POSLineStringOrNumberSerializer::class)
    val stan: String? = null,
    val rrn: String? = null,

    /**
     * Terminal ID (TID)
     */
    val tid: String? = null,

    @SerialName("start_at")
    val startAt: String? = null,

    @SerialName("end_at")
    val endAt: String? = null,

    val version: String? = null,

    val card: POSLineCardInfo? = null,

    /**
     * POS Line-specific merchant receipt information
     */
    val merchant: POSLineMerchantInfo? = null,

    /**
     * POS Line-specific meta data entries with labeled fields
     */
    val meta: List<POSLineMetaData> = emptyList(),

    /**
     * Total fees for the transaction
     */
    @SerialName("total_fees")
    val totalFees: String? = null,

    /**
     * Tax percentage for the transaction
     */
    @SerialName("tax_percentage")
    val taxPercentage: String? = null,

    /**
     * Surcharge amount for the transaction
     */
    @SerialName("surcharge_amount")
    val surchargeAmount: String? = null,

    /**
     * QR code data
     */
    @SerialName("qr_code")
    val qrCode: String? = null,
) {
    // Serialized only; not part of equals/hashCode/toString/copy.
    @SerialName("emv_data")
    private var emvData: String? = null
}
