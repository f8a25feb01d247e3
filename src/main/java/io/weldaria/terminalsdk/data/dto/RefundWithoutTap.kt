/*
 * Serializable refund payload that links a new intent to an original one, using snake_case JSON
 * keys.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * location, originalIntentID and intentID have no defaults, so a decoded payload must supply all
 * three; location may still be null.
 */
@Serializable
data class RefundWithoutTap(
    val location: Location?,
    @SerialName("original_intent_id")
    val originalIntentID: String,
    @SerialName("intent_id")
    val intentID: String,
    @SerialName("transaction_id")
    val internalID: String? = null,
    val amount: Long? = null,
    @SerialName("customer_reference_number")
    val customerReferenceNumber: String? = null
)
