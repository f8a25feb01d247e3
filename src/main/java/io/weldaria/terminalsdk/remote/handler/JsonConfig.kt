package io.weldaria.terminalsdk.remote.handler

import kotlinx.serialization.json.JsonBuilder

/**
 * JSON configuration for serialization.
 */
internal val JSON_BUILDER: JsonBuilder.() -> Unit = {
    ignoreUnknownKeys = true
    isLenient = true
    encodeDefaults = true
}
