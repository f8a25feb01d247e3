/*
 * Holds an encrypted string, its iv and an auth_tag that may be null, for kotlinx serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class EncryptedData(
    val encrypted: String,
    val iv: String,
    val auth_tag: String?
)
