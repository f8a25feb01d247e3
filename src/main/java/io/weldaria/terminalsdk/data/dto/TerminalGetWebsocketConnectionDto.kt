/*
 * Carries a room id, a token and an optional paringCodeIsUsed flag, mapped to JSON by
 * kotlinx.serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the paring_code_is_used key is missing, the field decodes as null, because the property has a
 * default.
 */
@Serializable
data class TerminalGetWebsocketConnectionDto(
    @SerialName("room_id")
    val roomId: String,
    val token: String,
    @SerialName("paring_code_is_used")
    val paringCodeIsUsed: Boolean? = null
)
