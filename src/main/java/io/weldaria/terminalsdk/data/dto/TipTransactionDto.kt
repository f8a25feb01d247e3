/*
 * Holds a tip transaction's id and amount for kotlinx serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class TipTransactionDto(
    val id: String,
    val amount: Long,
)
