/*
 * Describes one card routing entry; issuer_id and card_type map from snake_case JSON keys.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so missing keys still decode.
 */
@Serializable
data class RoutingBin(
    val bin: String? = null,
    @SerialName("issuer_id")
    val issuerId: String? = null,
    val brand: String? = null,
    @SerialName("card_type")
    val cardType: String? = null
)
