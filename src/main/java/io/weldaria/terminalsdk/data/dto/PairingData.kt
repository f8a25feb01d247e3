/*
 * Carries pairing values through kotlinx.serialization, mapping code and roomId to snake_case
 * keys.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Null defaults let missing keys decode; token keeps its property name as key.
 */
@Serializable
data class PairingData(
    @SerialName("pairing_code")
    var code: String? = null,
    var token: String? = null,
    @SerialName("room_id")
    var roomId: String? = null
)
