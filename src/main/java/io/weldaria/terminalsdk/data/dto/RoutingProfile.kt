/*
 * Serializable routing profile: a serial number and its terminals.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Missing terminals decode as an empty list.
 */
@Serializable
data class RoutingProfile(
    @SerialName("serial_number") val serialNumber: String,
    val terminals: List<RoutingProfileTerminal> = emptyList()
)
