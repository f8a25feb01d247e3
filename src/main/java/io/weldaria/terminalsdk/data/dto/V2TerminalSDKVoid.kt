/*
 * Defines a serializable record tying an intent to an original intent and a transaction, carrying
 * a location plus optional amount, envelope and customer reference, each under its snake_case JSON
 * key.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if intent_id, original_intent_id, transaction_id or location is missing, while
 * absent amount, envelope or customer_reference_number keys become null.
 */
@Serializable
data class V2TerminalSDKVoid(
    @SerialName(value = "intent_id")
    val intentID: String,
    @SerialName(value = "original_intent_id")
    val originalIntentID: String,
    @SerialName(value = "transaction_id")
    val transactionID: String,
    @SerialName(value = "amount")
    val amount: Long? = null,
    @SerialName(value = "envelope")
    val envelope: ReaderEnvelope? = null,
    @SerialName(value = "customer_reference_number")
    val customerReferenceNumber: String? = null,
    @SerialName(value = "location")
    val location: Location,
)
