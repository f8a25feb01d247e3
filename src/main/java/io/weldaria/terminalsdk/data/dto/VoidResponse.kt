/*
 * Holds a JSON payload decoded with kotlinx.serialization, mapping snake_case keys to properties
 * and reusing the card and event types from TransactionResponseUSA.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys without defaults, even nullable amount_other and card, must appear when decoding; missing
 * created_at and completed_at become null, and missing events becomes empty.
 */
@Serializable
data class VoidResponse(
    val id: String,
    @SerialName("amount_other") val amountOther: String?,
    val currency: Currency,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("completed_at") val completedAt: String? = null,
    @SerialName("pin_required") val pinRequired: Boolean,
    val performance: List<PerformanceItem>,
    val card: TransactionResponseUSA.Card?,
    val events: List<TransactionResponseUSA.Event> = emptyList(),
)
