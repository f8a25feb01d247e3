package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Request DTO for creating an invoice.
 *
 * Contains the invoice payload: items, VAT settings, type, and optional
 * discount or paid-amount fields.
 *
 * @param items List of line items.
 * @param vatPercentage VAT percentage.
 * @param type Invoice type.
 * @param paidAmount Paid amount, optional.
 * @param discountPercentage Discount percentage, optional.
 * @param discount Fixed discount amount, optional.
 */
@Serializable
data class CreateInvoiceParams(
    val items: List<CreateInvoiceItemParams>,
    @SerialName("vat_percentage")
    val vatPercentage: Double,
    val type: String,
    @SerialName("paid_amount")
    val paidAmount: Double? = null,
    @SerialName("discount_percentage")
    val discountPercentage: Double? = null,
    val discount: Double? = null
)
