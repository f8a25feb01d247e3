/*
 * Holds the details of a reversal as decoded with kotlinx.serialization from snake_case keys, and
 * pulls EMV data from its latest transaction.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only pinRequired and canceledAt have defaults, so only they may be left out of the input.
 */
@Serializable
data class ReverseDetails(

    @SerialName("intenet_id")
    val intentId: String,
    @SerialName("reference_id")
    val referenceId: String?,
    @SerialName("type")
    val type: String,
    @SerialName("status")
    val status: String?,
    @SerialName("amount")
    val amount: String?,
    @SerialName("pin_required")
    val pinRequired: Boolean = false,
    @SerialName("created_at")
    val createdAt: String?,
    @SerialName("completed_at")
    val completedAt: String?,
    @SerialName("canceled_at")
    val canceledAt: String? = null,
    @SerialName("group_receipts_url")
    val receiptsUrl: String?,
    @SerialName("transactions")
    val transactions: List<TransactionResponse>,
) {
    /**
     * Reads only the last transaction in the list; an empty list gives null.
     */
    internal fun getLastEmvData(): String? = transactions.lastOrNull()?.resolveEmvData()
}
