/*
 * Serializable pair of an optional jwt, defaulting to null, and a required publicKey.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginSdkData(
    val jwt: String? = null,
    val publicKey: String,
)
