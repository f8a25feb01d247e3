/*
 * Serializable payload tying an amount to two intent ids, optional references and a Location.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The nullable fields default to null, so input lacking transaction_id or
 * customer_reference_number still decodes.
 */
@Serializable
data class IncrementAuthorization2(
    val amount: Double,
    @SerialName("original_intent_id") val originalIntentID: String,
    @SerialName("intent_id") val intentID: String,
    @SerialName("transaction_id") val internalID: String? = null,
    @SerialName("customer_reference_number") val customerReferenceNumber: String? = null,

    val location: Location,
)
