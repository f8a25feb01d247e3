/*
 * Turns a JSON object into a reconciliation request payload, filling any missing field with a
 * default.
 */
package io.weldaria.terminalsdk.remote.protocol.models

import org.json.JSONObject

/**
 * Payload for GetReconciliationRequest (command 7)
 */
data class GetReconciliationRequestPayload(
    val payloadType: Int,
    val command: Int,
    val reconciliationUUID: String
) {
    companion object {
        /**
         * Missing keys never throw, because optInt and optString return the given default instead,
         * so an empty JSON object yields payloadType 0 and command 7.
         */
        fun fromJson(json: JSONObject): GetReconciliationRequestPayload {
            return GetReconciliationRequestPayload(
                payloadType = json.optInt("payloadType", 0),
                command = json.optInt("command", 7),
                reconciliationUUID = json.optString("reconciliationUUID", "")
            )
        }
    }
}
