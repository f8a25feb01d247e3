/*
 * Holds one stored reconciliation record whose `data` field is raw JSON text, and turns that text
 * into typed receipt models through the shared `json` instance. The POS line, EPX, Mada and Meps
 * getters run identical logic: decode `data` directly, and if that fails, look for a "data" key
 * and decode the nested payload from it. The BKM getter decodes straight into a different model,
 * with no fallback.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject

/**
 * Snake_case keys map through SerialName, and `data` stays a string until one of the getters below
 * parses it.
 */
@Serializable
data class ReconciliationReceipt(
    val id: String,
    val standard: String,
    @SerialName("operation_type")
    val operationType: String,
    val reconciliation: Reconciliation,
    @SerialName("created_at")
    val createdAt: String,
    @SerialName("updated_at")
    val updatedAt: String,
    val data: String
) {

    fun getPOSLineReceipt(): ReconciliationResponse {

        // This is the direct attempt. On failure, getOrElse passes the caught exception in as
        // `it`.
        return json.runCatching { decodeFromString<ReconciliationResponse>(data) }.getOrElse {
            // If `data` is not a JSON object, this parse throws its own error, and the first
            // failure is lost.
            val root = json.decodeFromString<JsonElement>(data).jsonObject
            // With no "data" key, the original decode error is rethrown so the caller sees the
            // real mismatch.
            val dataElement = root["data"] ?: throw it

            // A primitive means the payload was double-encoded, as in {"data":"{...}"}, so its
            // content is a second JSON string to parse.
            if (dataElement is JsonPrimitive) {
                val nestedJson = dataElement.content
                return json.decodeFromString<ReconciliationResponse>(nestedJson)
            } else {
                // In the object form, the element is decoded in place without re-parsing any text.
                return json.decodeFromJsonElement<ReconciliationResponse>(dataElement)
            }
        }
    }

    /**
     * Uses the same direct-then-unwrap decoding as getPOSLineReceipt.
     */
    fun getEPXReceipt(): ReconciliationResponse {

        return json.runCatching { decodeFromString<ReconciliationResponse>(data) }.getOrElse {
            val root = json.decodeFromString<JsonElement>(data).jsonObject
            val dataElement = root["data"] ?: throw it

            if (dataElement is JsonPrimitive) {
                val nestedJson = dataElement.content
                return json.decodeFromString<ReconciliationResponse>(nestedJson)
            } else {
                return json.decodeFromJsonElement<ReconciliationResponse>(dataElement)
            }
        }
    }

    fun getBKMReceipt(): ReconciliationDataTurkey {
        // Any mismatch with ReconciliationDataTurkey throws, because there is no wrapped-payload
        // fallback.
        return json.decodeFromString<ReconciliationDataTurkey>(data)
    }

    /**
     * Uses the same direct-then-unwrap decoding as getPOSLineReceipt.
     */
    fun getMadaReceipt(): ReconciliationResponse {

        return json.runCatching { decodeFromString<ReconciliationResponse>(data) }.getOrElse {
            val root = json.decodeFromString<JsonElement>(data).jsonObject
            val dataElement = root["data"] ?: throw it

            if (dataElement is JsonPrimitive) {
                val nestedJson = dataElement.content
                return json.decodeFromString<ReconciliationResponse>(nestedJson)
            } else {
                return json.decodeFromJsonElement<ReconciliationResponse>(dataElement)
            }
        }
    }

    /**
     * Uses the same direct-then-unwrap decoding as getPOSLineReceipt.
     */
    fun getMepsReceipt(): ReconciliationResponse {

        return json.runCatching { decodeFromString<ReconciliationResponse>(data) }.getOrElse {
            val root = json.decodeFromString<JsonElement>(data).jsonObject
            val dataElement = root["data"] ?: throw it

            if (dataElement is JsonPrimitive) {
                val nestedJson = dataElement.content
                return json.decodeFromString<ReconciliationResponse>(nestedJson)
            } else {
                return json.decodeFromJsonElement<ReconciliationResponse>(dataElement)
            }
        }
    }
}
