package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request structure for QR wallet refund transaction
 */

@Serializable
data class QrRefundRequest(
    /** Original purchase transaction's reference number */
    @SerialName("original_intent_id")
    val originalIntentID: String,

    /** Refund transaction's reference number */
    @SerialName("intent_id")
    val intentID: String,

    /** Transaction ID for the refund */
    @SerialName("transaction_id")
    val internalID: String? = null,

    /** Refund amount */
    val amount: String? = null,

    /** Customer's reference number */
    @SerialName("customer_reference_number")
    val customerReferenceNumber: String? = null,

    val location: Location? = null,
)
