/*
 * Serializable record of four string fields, each bound to a snake_case JSON key.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only pan_suffix may be absent from input; it then decodes as null, while the other three keys
 * are required.
 */
@Serializable
data class POSLineCardInfo(
   @SerialName("brand_code") val brandCode: String,
   @SerialName("pan") val pan: String,
   @SerialName("exp") val exp: String,
   @SerialName("pan_suffix") val panSuffix: String? = null
)
