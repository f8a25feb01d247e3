/*
 * Carries the paging and optional date-range fields of a reconciliations list request, rebuilt
 * from JSON with a fixed default for each missing key.
 */
package io.weldaria.terminalsdk.remote.protocol.models

import org.json.JSONObject

/**
 * Request payload for fetching a page of reconciliations, optionally limited to a date range.
 */
data class GetReconciliationsListRequestPayload(
    val payloadType: Int,
    val command: Int,
    val page: Int = 1,
    val pageSize: Int = 20,
    val startDate: String? = null,
    val endDate: String? = null
) {
    companion object {
        /**
         * Page and pageSize fall back to 1 and 20, matching the constructor defaults; absent dates
         * stay null rather than becoming empty strings.
         */
        fun fromJson(json: JSONObject): GetReconciliationsListRequestPayload {
            return GetReconciliationsListRequestPayload(
                payloadType = json.optInt("payloadType", 0),
                command = json.optInt("command", 6),
                page = json.optInt("page", 1),
                pageSize = json.optInt("pageSize", 20),
                startDate = json.optString("startDate", null),
                endDate = json.optString("endDate", null)
            )
        }
    }

}
