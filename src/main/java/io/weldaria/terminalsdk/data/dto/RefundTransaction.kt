/*
 * Models a refund record that kotlinx.serialization converts to and from JSON.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only customerReferenceNumber has a default, so decoding still succeeds when its key is absent.
 */
@Serializable
data class RefundTransaction(
    val envelope: ReaderEnvelope,
    val location: Location?,
    @SerialName("refund_id")
    val refundID: String,
    val id: String,
    @SerialName("customer_reference_number")
    val customerReferenceNumber: String? = null,
)
