package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * statusCode and terminalPausedSeconds default to 0 when absent; other missing keys fail decoding.
 */
@Serializable
data class MessageError(
    val code_text: String,
    val code: Int,
    val statusCode: Int = 0,
    @SerialName("terminal_paused_seconds") val terminalPausedSeconds: Int = 0,
    val error: LocalizationField,
    val solution: LocalizationField,
    val level: MessageErrorLevel,
    val source: MessageErrorSource,
)
