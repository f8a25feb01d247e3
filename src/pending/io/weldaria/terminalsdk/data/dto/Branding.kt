/*
 * Decodes optional branding settings from JSON, with every field null when its key is absent.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON keys welcome_screen and logo_layout are snake_case, while logo matches its property
 * name.
 */
@Serializable
data class Branding(
    @SerialName("welcome_screen") val welcomeScreen: WelcomeScreen? = null,
    val logo: String? = null,
    @SerialName("logo_layout") val logoLayout: String? = null
)
