/*
 * Pairs an Arabic name and an English name with a color string for kotlinx serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * None of the fields has a default, so decoding fails if any key is missing.
 */
@Serializable
data class MessageErrorSource(
    @SerialName("arabic")
    val nameAR: String,
    @SerialName("english")
    val nameEN: String,
    @SerialName("color")
    val color: String
)
