/*
 * Carries a receipt-sharing request for kotlinx serialization, with the transaction id serialized
 * under the key transaction_uuid.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Email and mobile default to null, so callers can leave either out, but transactionUuid and
 * method must always be given.
 */
@Serializable
data class ShareReceiptParams(
    val email: String? = null,
    val mobile: String? = null,
    @SerialName("transaction_uuid")
    val transactionUuid: String,
    val method: String
)
