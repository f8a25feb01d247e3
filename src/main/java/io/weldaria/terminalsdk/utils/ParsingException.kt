/*
 * Wraps a SerializationException as a WeldariaException carrying its message, or a fallback, plus
 * the parsing-failure error text.
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.NiceErrors
import kotlinx.serialization.SerializationException

data class ParsingException(val exception: SerializationException) : WeldariaException(
    exception.message ?: "SerializationException",
    NiceErrors.PARSING_RESPONSE_FAILED.messageError,
    null
)
