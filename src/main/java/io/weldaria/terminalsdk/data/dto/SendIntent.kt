/*
 * Holds a kotlinx-serialized message made of a reader envelope, an optional location, an intent id
 * and optional payment flags and amounts, with its properties mapped to snake_case keys.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding needs the envelope, location and id keys because they have no defaults, while the
 * fields that default to null may be absent and, under default Json settings, are left out when
 * encoding.
 */
@Serializable
data class SendIntent(
    val envelope: ReaderEnvelope,
    val location: Location?,
    @SerialName("intent_id") val id: String,
    @SerialName("customer_reference_number") val customerReferenceNumber: String? = null,
    @SerialName("pin_requested") val pinRequested: Boolean? = null,
    @SerialName("transaction_id") val internalID: String? = null,
    @SerialName("surcharge_amount") val surchargeAmount: Long? = null,
    @SerialName("tax_percentage") val taxPercentage: Long? = null,
    @SerialName("original_transaction_id") val originalTransactionId: String? = null,
    @SerialName("pin_verified") val pinVerified: Boolean? = null,
    val vas: Vas? = null,
    @SerialName("is_online") val isOnline: Boolean? = null,
    @SerialName("with_tokenization") val withTokenization: Boolean? = null,
)
