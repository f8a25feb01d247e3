/*
 * Holds one page of reconciliation items with its pagination details.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so decoding fails if either key is missing.
 */
@Serializable
data class ReconciliationListResponse(
    val data: List<ReconciliationItem>,
    val pagination: Pagination
)
