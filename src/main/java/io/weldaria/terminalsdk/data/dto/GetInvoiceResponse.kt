/*
 * Holds an invoice payload decoded from JSON, mapping its snake_case keys onto Kotlin properties
 * through kotlinx.serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only itemsCount, items and payments have defaults, so only they may be absent from the JSON;
 * decoding fails if any other field is missing.
 */
@Serializable
data class GetInvoiceResponse(
    val id: String,
    @SerialName("merchant_id") val merchantId: String,
    @SerialName("terminal_id") val terminalId: String,
    @SerialName("sub_total") val subTotal: Double,
    val vat: Double,
    @SerialName("vat_amount") val vatAmount: Double,
    @SerialName("items_count") val itemsCount: Int? = null,
    val total: Double,
    @SerialName("net_total") val netTotal: Double,
    val items: List<GetInvoiceItemResponse>? = null,
    val payments: List<GetInvoicePaymentResponse>? = null,
)
