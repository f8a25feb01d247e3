/*
 * Models an invoice payload decoded from JSON with kotlinx.serialization, carrying money totals,
 * merchant details, line items and payments as plain immutable properties.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName maps snake_case JSON keys to camelCase properties. Only vatPercentage has a default,
 * so it may be absent or null. Any other missing field makes decoding fail.
 */
@Serializable
data class CreateInvoiceResponse(
    val id: String,
    @SerialName("sub_total") val subTotal: Double,
    val vat: Double,
    @SerialName("vat_percentage") val vatPercentage: Double?=null,
    @SerialName("net_total") val netTotal: Double,
    val discount: Double,
    @SerialName("discount_percentage") val discountPercentage: Double,
    @SerialName("total_paid") val totalPaid: Double,
    @SerialName("invoice_number") val invoiceNumber: Int,
    @SerialName("merchant_name") val merchantName: String,
    @SerialName("merchant_address") val merchantAddress: String,
    val mcc: String,
    @SerialName("merchant_phone_number") val merchantPhoneNumber: String,
    val tid: String,
    val items: List<GetInvoiceItemResponse>,
    val payments: List<CreateInvoiceResponsePayment>,
    @SerialName("created_at") val createdAt: String,
    @SerialName("updated_at") val updatedAt: String
)
