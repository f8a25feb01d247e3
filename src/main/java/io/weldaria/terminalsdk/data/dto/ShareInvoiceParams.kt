/*
 * Serializable payload naming an invoice to share, the sharing method, and optional email or
 * mobile contact.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The invoiceId property maps to the JSON key invoice_id; when decoding, missing email or mobile
 * keys become null.
 */
@Serializable
data class ShareInvoiceParams(
    val email: String? = null,
    val mobile: String? = null,
    @SerialName("invoice_id")
    val invoiceId: String,
    val method: String
)
