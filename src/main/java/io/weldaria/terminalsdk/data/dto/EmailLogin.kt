/*
 * Kotlinx-serializable holder for a single email; with no SerialName, the key is the property name
 * "email".
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class EmailLogin(
    val email: String
)
