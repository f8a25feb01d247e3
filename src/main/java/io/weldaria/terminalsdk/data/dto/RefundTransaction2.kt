/*
 * A serializable record that holds a reader envelope, an optional location, two required intent
 * identifiers and optional transaction, customer-reference and PIN fields, mapped to snake_case
 * JSON keys.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Input may leave out the properties that default to null, but decoding needs the envelope and
 * both intent identifiers because they have no default.
 */
@Serializable
data class RefundTransaction2(

    val envelope: ReaderEnvelope,

    val location: Location?,

    @SerialName("original_intent_id")
    val originalIntentID: String,

    @SerialName("intent_id")
    val intentID: String,

    @SerialName("transaction_id")
    val internalID: String? = null,

    @SerialName("customer_reference_number")
    val customerReferenceNumber: String? = null,


    @SerialName("pin_requested")
    val pinRequested: Boolean? = null,
)
