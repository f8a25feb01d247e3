/*
 * A serializable payload pairing a reader envelope and id with an optional location, customer
 * reference number and PIN flag.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The two optional fields use snake_case keys and default to null, so input may omit them.
 */
@Serializable
data class SendTransaction(
    val envelope: ReaderEnvelope,
    val location: Location?,
    val id: String,
    @SerialName("customer_reference_number")
    val customerReferenceNumber: String? = null,
    @SerialName("pin_requested")
    val pinRequested: Boolean? = null
)
