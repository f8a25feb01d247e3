/*
 * Carries a single-transaction lookup request, rebuilt from JSON with a default for each missing
 * key.
 */
package io.weldaria.terminalsdk.remote.protocol.models

import org.json.JSONObject

/**
 * Request payload for fetching a single transaction by its UUID.
 */
data class GetTransactionRequestPayload(
    val payloadType: Int,
    val command: Int,
    val transactionUuid: String
) {
    companion object {
        /**
         * A missing transactionUuid yields an empty string rather than an exception, so parsing
         * does not fail on absent keys.
         */
        fun fromJson(json: JSONObject): GetTransactionRequestPayload {
            return GetTransactionRequestPayload(
                payloadType = json.optInt("payloadType", 0),
                command = json.optInt("command", 5),
                transactionUuid = json.optString("transactionUuid", "")
            )
        }
    }
}
