/*
 * Decodes a lookup reply's "uuid" key into transaction_uuid, which stays null when the key is
 * absent.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TransactionLookupResponse(
    @SerialName("uuid")
    val transaction_uuid: String? = null,
)
