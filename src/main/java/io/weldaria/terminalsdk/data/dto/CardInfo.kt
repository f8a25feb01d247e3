/*
 * Card details serialized with kotlinx.serialization, where every field is nullable and is null
 * when its key is absent.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The brandCode and panSuffix properties map to the snake_case JSON keys brand_code and
 * pan_suffix.
 */
@Serializable
data class CardInfo(
        val exp: String? = null,
        val pan: String? = null,
        @SerialName("brand_code")
        val brandCode: String? = null,
        @SerialName("pan_suffix")
        val panSuffix: String? = null
)
