/*
 * Login payload pairing a JWT with an optional device token.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * JvmOverloads gives Java a constructor taking only jwt, leaving deviceToken null.
 */
@Serializable
data class JWTLoginData @JvmOverloads constructor(
    val jwt: String,
    @SerialName("device_token") val deviceToken: String? = null
)
