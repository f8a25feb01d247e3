/*
 * Holds a payment QR code's intent, transaction and amount, decoded from snake_case JSON keys.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing location or customer_reference_number keys decode as null through the defaults.
 */
@Serializable
data class TerminalSDKQRCode(
    @SerialName("intent_id") val intentId: String,
    @SerialName("transaction_id") val transactionId: String,
    @SerialName("amount") val amount: String,
    @SerialName("location") val location: Location? = null,
    @SerialName("customer_reference_number") val customerReferenceNumber: String? = null
)
