/*
 * Holds one terminal's routing-profile details, decoded from or encoded to JSON under snake_case
 * keys.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails without acquirer_terminal_id, the only field lacking a default; the others become
 * null when absent.
 */
@Serializable
data class RoutingProfileTerminalInfo(
    @SerialName("bank_name")
    val bankName: String? = null,

    @SerialName("acquirer_id")
    val acquirerId: String? = null,

    @SerialName("acquirer_terminal_id")
    val acquirerTerminalId: String,

    @SerialName("virtual_serial_number")
    val virtualSerialNumber: String? = null
)
