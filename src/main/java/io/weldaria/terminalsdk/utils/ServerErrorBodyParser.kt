package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.LocalizationField
import io.weldaria.terminalsdk.data.dto.MessageError
import io.weldaria.terminalsdk.data.dto.MessageErrorLevel
import io.weldaria.terminalsdk.data.dto.MessageErrorSource
import kotlinx.serialization.json.Json

/**
 * Decodes a [io.weldaria.terminalsdk.data.dto.MessageError] JSON body when present.
 * Decoding is lenient and ignores unknown keys; any failure yields null.
 */
fun decodeServerMessageError(body: String?): MessageError? {
    // Null or blank bodies skip decoding and return null.
    if (body.isNullOrBlank()) return null
    // Any decoding failure, such as malformed JSON or a shape mismatch, yields null so callers can
    // use the fallback error.
    return runCatching {
        Json {
            ignoreUnknownKeys = true
            // Lenient parsing also accepts loosely formatted JSON, such as unquoted strings.
            isLenient = true
        }.decodeFromString<MessageError>(body)
    }.getOrNull()
}

/** Generic server error when no structured body was parsed. */
fun fallbackHttpMessageError(httpCode: Int): MessageError =
    MessageError(
        "fallback_error",
        httpCode,
        httpCode,
        0,
        LocalizationField(
            "حدث خطأ غير متوقع",
            "An unexpected error occurred",
        ),
        LocalizationField(
            "تواصل مع الدعم الفني",
            "Contact your technical provider",
        ),
        MessageErrorLevel.LOW,
        MessageErrorSource(
            "المورّد",
            "Vendor",
            "#000000",
        ),
    )
