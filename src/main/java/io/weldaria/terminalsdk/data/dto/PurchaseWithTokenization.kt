/*
 * Declares a kotlinx.serialization payload for a tokenized purchase, mapping snake_case JSON keys
 * onto Kotlin properties.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Amount is a string while surcharge and tax percentage are Long values; the last three fields
 * default to null when their keys are missing on decode.
 */
@Serializable
data class PurchaseWithTokenization(
    @SerialName("intent_id") val intentID: String,
    @SerialName("transaction_id") val internalID: String,
    @SerialName("tokenization_id") val tokenizationID: String,
    val amount: String,
    val location: Location?,
    @SerialName("customer_reference_number") val customerReferenceNumber: String? = null,
    @SerialName("surcharge_amount") val surchargeAmount: Long? = null,
    @SerialName("tax_percentage") val taxPercentage: Long? = null,
)
