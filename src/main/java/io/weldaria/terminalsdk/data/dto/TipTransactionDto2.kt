/*
 * Serializable record pairing an amount with three identifiers read from snake_case JSON keys.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The transaction_id key is stored in internalID, so the wire name differs from the property name.
 */
@Serializable
data class TipTransactionDto2(
    val amount: Long,
    @SerialName("original_intent_id") val originalIntentID: String,
    @SerialName("intent_id") val intentID: String,
    @SerialName("transaction_id") val internalID: String
)
