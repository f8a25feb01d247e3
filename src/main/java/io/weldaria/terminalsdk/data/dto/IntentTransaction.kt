/*
 * Holds one transaction record for kotlinx.serialization, mapping snake_case JSON keys to
 * camelCase properties, with amounts kept as strings and every field except uuid nullable.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only amountOther has a default value, so it is the one constructor argument a caller may leave
 * out.
 */
@Serializable
data class IntentTransaction(
    val uuid: String,
    val pan: String?,
    val scheme: LanguageContent?,
    @SerialName("amount_authorized") val amountAuthorized: String?,
    @SerialName("amount_other") val amountOther: String? = null,
    val currency: CurrencyDto?,
    @SerialName("is_approved")
    val isApproved: Boolean?,
    @SerialName("is_reversed")
    val isReversed: Boolean?,
    @SerialName("retrieval_reference_number")
    val retrievalReferenceNumber: String?,
    @SerialName("customer_reference_number")
    val customerReferenceNumber: String?,
    @SerialName("is_reconciled")
    val isReconciled: Boolean?,
)
