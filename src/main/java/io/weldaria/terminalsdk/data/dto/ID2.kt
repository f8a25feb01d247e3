/*
 * Holds three optional string identifiers and an optional Location, read from or written as JSON
 * through kotlinx.serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so JSON lacking any of these snake_case keys still decodes.
 */
@Serializable
data class ID2 (
    @SerialName("intent_id"         ) val intentId         : String?   = null,
    @SerialName("original_intent_id") val originalIntentID : String?   = null,
    @SerialName("transaction_id"    ) val transactionID    : String?   = null,
    @SerialName("location"          ) val location         : Location? = null,
)
