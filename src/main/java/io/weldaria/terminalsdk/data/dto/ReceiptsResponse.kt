/*
 * Holds a list of transaction event receipts as a serializable response body.
 */
package io.weldaria.terminalsdk.data.dto

import io.weldaria.terminalsdk.data.dto.TransactionResponse.Event.Receipt
import kotlinx.serialization.Serializable

/**
 * Receipt must also be serializable for this class to compile.
 */
@Serializable
data class ReceiptsResponse (val receipts: List<Receipt>)
