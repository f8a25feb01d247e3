/*
 * Holds one text in Arabic and English, serialized under the keys "ar" and "en".
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Either key may be missing when decoding, and that language's field is then null.
 */
@Serializable
data class POSLineLocalizedText(
    @SerialName("ar") val arabic: String? = null,
    @SerialName("en") val english: String? = null
)
