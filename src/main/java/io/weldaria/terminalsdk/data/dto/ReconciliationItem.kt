package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One entry of the reconciliation list; the receipt itself is fetched by id.
 */
@Serializable
data class ReconciliationItem(
    val id: String,
    @SerialName("is_balanced")
    val isBalanced: Boolean? = null,
    @SerialName("created_at")
    val createdAt: String? = null,
)
