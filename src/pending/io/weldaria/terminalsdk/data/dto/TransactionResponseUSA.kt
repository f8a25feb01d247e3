package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Only id must be present; absent fields fall back to null, false or empty lists.
 */
@Serializable
data class TransactionResponseUSA(
    val id: String,
    val status: String? = null,

    val amountOther: String? = null,
    val currency: Currency? = null,

    val createdAt: String? = null,
    val completedAt: String? = null,

    val pinRequired: Boolean = false,

    val card: Card? = null,

    val events: List<Event> = emptyList(),
    val performance: List<Performance> = emptyList(),
)
