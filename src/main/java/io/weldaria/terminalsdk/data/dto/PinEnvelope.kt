/*
 * Holds a serializable PIN payload: encrypted data, plus an optional encrypted key, tagged with
 * type and key id.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Property names become the serialized field names, so renaming one changes the wire format.
 */
@Serializable
data class PinEnvelope(
    val type:String,
    val key_id:String,
    val data_envelope: EncryptedData,
    val key_envelope: EncryptedData?
)
