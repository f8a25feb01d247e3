/*
 * Bundles a LoginUser and an Auth into one value that kotlinx.serialization can encode and decode.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails if either key is missing.
 */
@Serializable
data class AuthResponse(
    val user: LoginUser,
    val auth: Auth
)
