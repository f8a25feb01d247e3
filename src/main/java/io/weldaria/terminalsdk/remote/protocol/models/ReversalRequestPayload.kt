package io.weldaria.terminalsdk.remote.protocol.models

import org.json.JSONObject

/**
 * Reversal Request Payload
 *
 * @property transactionUUID Transaction UUID to reverse
 * @property enableReceiptUi Enable receipt UI display (default: true)
 * @property enableUiDismiss Enable UI dismiss (default: true)
 * @property finishTimeOut Finish timeout (default: 0)
 */
data class ReversalRequestPayload(
    val payloadType: Int,
    val command: Int,
    val transactionUUID: String,
    val enableReceiptUi: Boolean = true,
    val enableUiDismiss: Boolean = true,
    val finishTimeOut: Long = 0
) {
    companion object {
        /**
         * Absent or uncoercible fields fall back to defaults instead of throwing, so a missing
         * transactionUUID becomes an empty string and is not rejected here.
         */
        fun fromJson(json: JSONObject): ReversalRequestPayload {
            // Boolean and timeout fallbacks match the constructor defaults; command falls back to
            // 3 and payloadType to 0.
            return ReversalRequestPayload(
                payloadType = json.optInt("payloadType", 0),
                command = json.optInt("command", 3),
                transactionUUID = json.optString("transactionUUID", ""),
                enableReceiptUi = json.optBoolean("enableReceiptUi", true),
                enableUiDismiss = json.optBoolean("enableUiDismiss", true),
                finishTimeOut = json.optLong("finishTimeOut", 0)
            )
        }
    }
}
