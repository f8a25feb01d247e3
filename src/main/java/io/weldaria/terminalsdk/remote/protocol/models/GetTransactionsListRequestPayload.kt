/*
 * Holds the paged transaction-list request and builds it from a JSON object, putting a fixed
 * default into any field the JSON lacks.
 */
package io.weldaria.terminalsdk.remote.protocol.models

import org.json.JSONObject

/**
 * Request payload for fetching a paged list of transactions.
 */
data class GetTransactionsListRequestPayload(
    val payloadType: Int,
    val command: Int,
    val page: Int = 1,
    val pageSize: Int = 20,
    val startDate: String? = null,
    val endDate: String? = null
) {
    companion object {
        /**
         * Keys that are absent, or numbers that can't be read as an int, fall back to payloadType
         * 0, command 4, page 1 and pageSize 20, with null dates, so an empty object gives (0, 4,
         * 1, 20, null, null).
         */
        fun fromJson(json: JSONObject): GetTransactionsListRequestPayload {
            return GetTransactionsListRequestPayload(
                payloadType = json.optInt("payloadType", 0),
                command = json.optInt("command", 4),
                page = json.optInt("page", 1),
                pageSize = json.optInt("pageSize", 20),
                startDate = json.optString("startDate", null),
                endDate = json.optString("endDate", null)
            )
        }
    }
}
