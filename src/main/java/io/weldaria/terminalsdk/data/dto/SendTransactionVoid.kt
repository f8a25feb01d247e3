/*
 * Serializable payload pairing a reader envelope and optional location with an authorization
 * identifier.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Property id maps to the serialized key authorization_uuid; customerReferenceNumber defaults to
 * null when omitted.
 */
@Serializable
data class SendTransactionVoid(
    val envelope: ReaderEnvelope,
    val location: Location?,
    @SerialName("authorization_uuid")
    val id: String,
    @SerialName("customer_reference_number")
    val customerReferenceNumber: String?=null,
)
