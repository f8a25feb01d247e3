/*
 * Holds one invoice line decoded from JSON, mapping snake_case keys onto Kotlin properties.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so decoding fails whenever any of the seven keys is missing.
 */
@Serializable
data class GetInvoiceItemResponse(
    @SerialName("id") val id: String,
    @SerialName("item_name") val itemName: String,
    @SerialName("quantity") val quantity: Double,
    @SerialName("unit_price") val unitPrice: Double,
    @SerialName("total_price") val totalPrice: Double,
    @SerialName("vat") val vat: Double,
    @SerialName("net_total") val netTotal: Double
)
