/*
 * Decodes and encodes one receipt record with kotlinx serialization, nesting the receipt payload
 * beneath its identifiers.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only operation_type and transaction_uuid are renamed; the other JSON keys match property names,
 * and every property has no default, so each key is required.
 */
@Serializable
data class ReceiptDto(
    val id: String,
    val standard: String,
    @SerialName("operation_type")
    val operationType: String,
    val data: TransactionResponseTurkey.Event.ReceiptDataTurkey,
    @SerialName("transaction_uuid")
    val transactionUuid: String
)
