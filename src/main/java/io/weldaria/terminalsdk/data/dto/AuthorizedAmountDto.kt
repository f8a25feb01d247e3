/*
 * Holds one labelled amount as two strings for kotlinx.serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName pins JSON keys even if properties are renamed.
 */
@Serializable
data class AuthorizedAmountDto(
    @SerialName("label")
    val label: String,
    @SerialName("value")
    val value: String
)
