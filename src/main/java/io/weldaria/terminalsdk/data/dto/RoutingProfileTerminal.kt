/*
 * Pairs a terminal's info with its merchant data, serialized under the names terminal_info and
 * merchant_data.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither property has a default, so decoding fails if either key is missing.
 */
@Serializable
data class RoutingProfileTerminal(
    @SerialName(value = "terminal_info")
    val terminalInfo: RoutingProfileTerminalInfo,

    @SerialName(value = "merchant_data")
    val merchantData: RoutingProfileMerchantData
)
