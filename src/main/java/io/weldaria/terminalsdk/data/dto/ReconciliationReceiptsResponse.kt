/*
 * Models a reconciliation response carrying an optional receipt and its reconciliation ID.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let either JSON key be missing without failing decoding.
 */
@Serializable
data class ReconciliationReceiptsResponse(
    val receipt: ReconciliationReceipt? = null,
    @SerialName("reconciliation_id")
    val reconciliationId: String? = null,
)
