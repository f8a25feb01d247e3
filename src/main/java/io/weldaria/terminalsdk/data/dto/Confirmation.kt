package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Tells the server how far the terminal got with a transaction's reply: received, decrypted and
 * parsed, with the timings collected on the way.
 */
@Serializable
data class Confirmation(
    @SerialName("is_received")
    val isReceived: Boolean,
    @SerialName("is_decrypted")
    val isDecrypted: Boolean,
    @SerialName("is_parsed")
    val isParsed: Boolean,
    val performance: List<PerformanceItem> = emptyList(),
)
