/*
 * Pairs a reader envelope with a transaction id as a kotlinx-serializable request.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DccInquireRequest(
    val envelope: ReaderEnvelope,
    @SerialName("transaction_id")
    val transactionId: String
)
