package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Response containing information about a payment invoice.
 */
@Serializable
data class GetInvoicePaymentResponse(
    val id: String, 
    val amount: Double,
    @kotlinx.serialization.SerialName("payment_type")
    val paymentType: String,
    @kotlinx.serialization.SerialName("created_at")
    val createdAt: String
)
