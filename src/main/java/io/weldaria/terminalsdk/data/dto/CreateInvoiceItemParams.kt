/*
 * Describes one invoice line item for kotlinx serialization, renaming two fields to snake_case
 * JSON keys.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The quantity field has no SerialName, so it keeps its Kotlin name as its JSON key.
 */
@Serializable
data class CreateInvoiceItemParams(
    @SerialName("item_name")
    val itemName: String,
    val quantity: Double,
    @SerialName("unit_price")
    val unitPrice: Double,
)
