/*
 * Describes a serializable response carrying encrypted data, its IV, and an optional key and
 * signature.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only key and signature accept null values.
 */
@Serializable
data class TestEncryptedDataResponse(
    @SerialName("encrypted_data") val encryptedData: String,
    val iv: String,
    val key: String?,
    val signature: String?
)
