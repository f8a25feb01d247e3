package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Data transfer object for POS Host Details.
 * 
 * Contains credit, debit, and total transaction details.
 */
@Serializable
data class PosHostDetails(
    val credit: DetailItem,
    val debit: DetailItem,
    val total: DetailItem
)
