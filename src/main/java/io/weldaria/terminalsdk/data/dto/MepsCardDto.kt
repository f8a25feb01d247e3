/*
 * Holds card data decoded by kotlinx.serialization, mapping snake_case JSON keys onto properties
 * and nesting a LocalizationField for the verification method.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails when any property without a default is absent; only panSuffix may be omitted, in
 * which case it becomes null.
 */
@Serializable
data class MepsCardDto(
    val tvr: String,
    val exp: String,
    val pan: String,
    @SerialName("brand_code") val brandCode: String,
    @SerialName("pan_suffix") val panSuffix: String? = null,
    val aid: String,
    val psn: String,
    @SerialName("card_holder_verification_method") val cardHolderVerificationMethod: LocalizationField
)
