/*
 * Serializable record pairing an encrypted data payload with an optional encrypted key envelope.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Property names become the serialized field names unchanged.
 */
@Serializable
data class CardEnvelope(
    val type: String,
    val key_id: String,
    val data_envelope: EncryptedData,
    val key_envelope: EncryptedData?
)
