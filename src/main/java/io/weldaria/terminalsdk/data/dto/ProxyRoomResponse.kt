/*
 * Holds the decoded JSON reply for a proxy room: its id, token and pairing-code flag.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JSON keys must match each SerialName exactly as spelled, or decoding fails.
 */
@Serializable
data class ProxyRoomResponse(
    @SerialName("room_id") val roomId: String,
    val token: String,
    @SerialName("paring_code_is_used") val pairingCodeIsUsed: Boolean
)
