/*
 * Carries an access token and refresh token as a serializable pair.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Serialized keys match the snake_case property names exactly.
 */
@Serializable
data class Auth(
    val access_token: String,
    val refresh_token:String
)
