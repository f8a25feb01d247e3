/*
 * Serializable record holding two intent IDs under snake_case JSON keys, plus an optional
 * location.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Location defaults to null, so decoding accepts JSON without that key.
 */
@Serializable
data class TerminalSDKQRCodeVoid(
    @SerialName("intent_id")
    val intentId: String,
    @SerialName("original_intent_id")
    val originalIntentId: String,
    val location: Location? = null
)
