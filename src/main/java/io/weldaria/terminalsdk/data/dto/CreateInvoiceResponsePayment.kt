/*
 * Serializable pair of an amount and payment type, where the type's JSON key is "payment_type" and
 * amount keeps its property name.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateInvoiceResponsePayment(
    val amount: Double,
    @SerialName("payment_type")
    val paymentType: String
)
