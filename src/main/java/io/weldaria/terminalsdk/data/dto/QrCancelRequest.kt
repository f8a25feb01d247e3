/*
 * Serializable payload carrying two optional identifiers, an intent id and a transaction id, under
 * snake_case JSON keys; both default to null.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QrCancelRequest(
    @SerialName("intent_id")
    val intentId: String? = null,
    @SerialName("transaction_id")
    val transactionId: String? = null
)
