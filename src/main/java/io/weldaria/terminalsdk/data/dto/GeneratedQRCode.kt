/*
 * Carries a generated QR code string and its amount, optionally linked to a transaction or intent
 * ID.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON without transaction_id or intent_id decodes those fields as null, but qr_code and amount
 * are required.
 */
@Serializable
data class GeneratedQRCode(
    @SerialName("qr_code")
    val qrCode: String,
    @SerialName("transaction_id")
    val transactionId: String? = null,
    @SerialName("intent_id")
    val intentId: String? = null,
    val amount: String
)
