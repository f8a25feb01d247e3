package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.json.Json

val json = Json {
    // Fields absent from the DTOs are skipped rather than failing decoding.
    ignoreUnknownKeys = true
    isLenient = true
}
