/*
 * Defines a kotlinx-serializable record that pairs an amount and location with an original intent
 * ID and an intent ID.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key transaction_id fills internalID, and both nullable fields default to null, so input
 * may omit them.
 */
@Serializable
class CaptureAuthorization(
    val amount: Double,
    @SerialName("original_intent_id") val originalIntentID: String,
    @SerialName("intent_id") val intentID: String,
    @SerialName("transaction_id") val internalID: String? = null,
    @SerialName("customer_reference_number") val customerReferenceNumber: String? = null,
    val location: Location,
)
