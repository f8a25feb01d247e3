package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoded with kotlinx.serialization, so each key must match its SerialName exactly as spelled.
 * Properties without a default, nullable ones included, must appear in the payload unless the Json
 * configuration relaxes this. An empty transactions list makes the derived last properties return
 * null rather than throw.
 */
@Serializable
data class IntentDetails(
    @SerialName("intenet_id")
    val intentId: String,
    @SerialName("reference_id")
    val referenceId: String?,
    val type: String,
    val status: String?,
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
    @SerialName("is_reconciled")
    val isReconciled: Boolean = false,
    val transactions: List<TransactionResponse>,
    @SerialName("emv_data")
    val emvData: String? = null
) {

    /**
     * Gets the last transaction in the intent.
     *
     * @return The most recent TransactionResponse, or null if no transactions exist
     */
    val lastTransaction: TransactionResponse?
        get() = transactions.lastOrNull()

    /**
     * Gets the receipt from the first event of the last transaction.
     *
     * @return The Receipt from the most recent transaction, or null if not available
     */
    val lastReceipt: TransactionResponse.Event.Receipt?
        get() = transactions.lastOrNull()?.events?.getOrNull(0)?.receipt

    /**
     * Gets the EMV data for the intent.
     *
     * Priority:
     * 1. Top-level emvData field (if not null)
     * 2. EMV data resolved from the last transaction
     * 3. null if neither is available
     */
    val lastEmvData: String?
        get() = emvData ?: transactions.lastOrNull()?.resolveEmvData()
}
