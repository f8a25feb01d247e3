/*
 * Serializable request body that pairs a reader envelope and an optional location with the intent
 * ID and the original intent ID.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only customer_reference_number has a default, so it is the only key that may be left out when
 * decoding.
 */
@Serializable
data class SendTransactionVoid2(
    val envelope: ReaderEnvelope,
    val location: Location?,

    @SerialName("intent_id")
    val id: String,

    @SerialName("original_intent_id")
    val originalIntentID: String,

    @SerialName("customer_reference_number")
    val customerReferenceNumber: String? = null,
)
