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
) {
    /**
     * The SDK's own errors (MessageErrors) name the fields after what they hold: the upstream
     * code text, the error code, the message and the technical notes shown as the solution.
     */
    constructor(
        upstreamError: String,
        statusCode: Int,
        message: LocalizationField,
        technicalNotes: LocalizationField,
        level: MessageErrorLevel,
        source: MessageErrorSource,
    ) : this(
        code_text = upstreamError,
        code = statusCode,
        error = message,
        solution = technicalNotes,
        level = level,
        source = source,
    )
}
