/*
 * Holds a receipt record that kotlinx.serialization converts to and from JSON, with snake_case
 * keys for the operation type and transaction fields.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property defaults to null, so decoding accepts input where any key is missing.
 */
@Serializable
data class ReceiptUSA(
    val id: String? = null,
    val standard: String? = null,
    @SerialName("operation_type")
    val operationType: String? = null,
    @SerialName("transaction_uuid")
    val transactionUuid: String? = null,
    val data: String? = null,

    )
