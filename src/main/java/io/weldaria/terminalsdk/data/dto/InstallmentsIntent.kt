/*
 * Holds an installments intent that kotlinx.serialization reads and writes, mapping snake_case
 * keys such as intent_id onto the properties; the nullable fields with a null default can be left
 * out of the input.
 */
package io.weldaria.terminalsdk.data.dto

import io.weldaria.terminalsdk.data.validation.IsNotEmpty
import io.weldaria.terminalsdk.data.validation.IsNumber
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Envelope, location, id and numberOfInstallments have no default values, so each must be supplied
 * when the class is built or decoded.
 */
@Serializable
data class InstallmentsIntent(
    val envelope: ReaderEnvelope,
    val location: Location?,
    @SerialName("intent_id")
    val id: String,
    @SerialName("customer_reference_number")
    val customerReferenceNumber: String? = null,
    @SerialName("pin_requested")
    val pinRequested: Boolean? = null,
    @SerialName("transaction_id")
    val internalID: String? = null,
    @IsNotEmpty
    @IsNumber
    @SerialName("number_of_installments")
    val numberOfInstallments: Int
)
