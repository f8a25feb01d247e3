/*
 * Serializable user record whose userUUID defaults to null and can be reassigned later.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class LoginUser(
    val name: String,
    val email: String,
    val mobile: String,
    var userUUID: String? = null
)
