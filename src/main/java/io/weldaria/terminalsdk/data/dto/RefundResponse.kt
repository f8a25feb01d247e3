package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Response from the refund API containing transaction details and current status.
 *
 * This data class represents the complete response from a refund operation,
 * including the transaction information and the processing status.
 *
 * @property details The complete transaction and intent details
 * @property status The current status of the refund operation
 */
@Serializable
data class RefundResponse(
    val details: IntentDetails,
    val status: String
) {
    /**
     * Gets the last (most recent) transaction from the refund.
     *
     * @return The last TransactionResponse if available, null otherwise
     */
    val lastTransaction: TransactionResponse? get() = details.transactions.lastOrNull()

    /**
     * Gets the receipt of the first event of the last transaction.
     *
     * @return The Receipt if available, null otherwise
     */
    val lastReceipt: TransactionResponse.Event.Receipt? get() = lastTransaction?.events?.getOrNull(0)?.receipt

    /**
     * Gets the last EMV data (internal use only).
     *
     * @return The EMV data string from the transaction details
     */
    internal val lastEmvData: String? get() = details.lastEmvData
}
