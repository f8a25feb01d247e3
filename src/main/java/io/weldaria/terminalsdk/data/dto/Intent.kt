/*
 * Carries one intent as exchanged in JSON, mapping snake_case keys onto properties; amount and
 * timestamps stay raw strings and are not parsed here.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only original_intent_id has a default, so it alone may be absent from the JSON; id and type must
 * be present and non-null.
 */
@Serializable
data class Intent(
    @SerialName("customer_reference_number")
    val customerReferenceNumber: String?,
    @SerialName("amount")
    val amount: String?,
    @SerialName("id")
    val id: String,
    @SerialName("original_intent_id") val originalIntentID: String? = null,
    @SerialName("status")
    val status: String?,
    @SerialName("type")
    val type: String,
    @SerialName("created_at")
    val createdAt: String?,
    @SerialName("completed_at")
    val completedAt: String?,
    @SerialName("cancelled_at")
    val cancelledAt: String?
)
