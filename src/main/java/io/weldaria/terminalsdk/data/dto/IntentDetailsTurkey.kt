/*
 * Holds one intent decoded by kotlinx.serialization, mapping snake_case JSON keys to properties
 * and carrying its TransactionResponseTurkey list.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing pin_required key decodes as false; other keys without defaults must be present, even
 * when null, unless the Json instance relaxes this.
 */
@Serializable
data class IntentDetailsTurkey(
    @SerialName("intenet_id")
    val intentId: String,
    @SerialName("reference_id")
    val referenceId: String?,
    val type: String,
    val status: String?,
    val amount: String?,
    @SerialName("pin_required")
    val pinRequired: Boolean = false,
    @SerialName("created_at")
    val createdAt: String?,
    @SerialName("completed_at")
    val completedAt: String?,
    @SerialName("group_receipts_url")
    val receiptsUrl: String?,
    val transactions: List<TransactionResponseTurkey>,
)
