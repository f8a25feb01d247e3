package io.weldaria.softpos.library

import org.json.JSONObject

/**
 * The card data of a read, encrypted under the key [key_id]; [key_envelope] carries the wrapped
 * data key when there is one. Property names are the JSON keys.
 */
data class CardEnvelope(
    val type: String,
    val key_id: String,
    val data_envelope: EncryptedData,
    val key_envelope: EncryptedData?
) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("type", type)
        json.put("key_id", key_id)
        json.put("data_envelope", data_envelope.toJson())
        key_envelope?.let { json.put("key_envelope", it.toJson()) }
        return json
    }
}
