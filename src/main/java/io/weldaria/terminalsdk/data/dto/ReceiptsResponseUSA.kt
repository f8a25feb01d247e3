/*
 * Serializable payload of receipts, with performance items that may be absent.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Because performance has a default, input without that key still decodes.
 */
@Serializable
data class ReceiptsResponseUSA(
    val receipts: List<ReceiptUSA>,
    val performance: List<PerformanceItem>? = null
)
