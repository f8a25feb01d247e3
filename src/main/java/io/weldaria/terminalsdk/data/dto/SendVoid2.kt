/*
 * Serializable payload pairing an intent ID with its original intent ID and a Location, written
 * under snake_case JSON keys.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SendVoid2(
    @SerialName("intent_id")
    val id: String,
    @SerialName("original_intent_id")
    val originalIntentID: String,
    @SerialName("location")
    val location: Location
)
