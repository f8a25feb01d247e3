/*
 * Models a kotlinx.serialization payload pairing a receipts list with a performance list.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither list has a default, so decoding fails if either key is missing.
 */
@Serializable
data class ReceiptsResponseTurkey(
    @SerialName("receipts")
    val receipts : List<ReceiptDto>,
    @SerialName("performance")
    val performance : List<PerformanceItem>
)
