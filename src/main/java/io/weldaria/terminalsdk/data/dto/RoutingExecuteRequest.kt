/*
 * Serializable request body for executing a routed transaction, carrying the intent, the
 * transaction, the reader envelope and the chosen acquirer terminal id, plus optional extras.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Nullable fields default to null, so under kotlinx default Json settings they are left out when
 * encoding.
 */
@Serializable
data class RoutingExecuteRequest(
    @SerialName("intent_id") val intentId: String,
    @SerialName("transaction_id") val transactionId: String,
    val envelope: ReaderEnvelope,
    val location: Location? = null,
    @SerialName("customer_reference_number") val customerReferenceNumber: String? = null,
    @SerialName("pin_requested") val pinRequested: Boolean? = null,
    @SerialName("selected_acquirer_terminal_id") val selectedAcquirerTerminalId: String,
    @SerialName("number_of_installments") val numberOfInstallments: Int? = null,
)
