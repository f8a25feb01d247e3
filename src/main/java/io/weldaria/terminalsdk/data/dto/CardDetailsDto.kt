/*
 * Carries card details decoded from JSON by kotlinx.serialization, with snake_case keys mapped to
 * properties through SerialName.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so any missing key makes decoding fail.
 */
@Serializable
data class CardDetailsDto(
    @SerialName("brand_code")
    val brandCode: String,
    val pan: String,
    val exp: String,
    @SerialName("pan_suffix")
    val panSuffix: String,
    val aid: String,
    val psn: String,
    @SerialName("card_holder_verification_method")
    val cardHolderVerificationMethod: LocalizationField,
    val tvr: String
)
