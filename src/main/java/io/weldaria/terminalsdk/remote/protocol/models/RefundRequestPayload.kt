/*
 * Holds one refund request's settings and builds them from a JSON object, filling each absent key
 * with a fixed fallback so that a partial object still parses.
 */
package io.weldaria.terminalsdk.remote.protocol.models

import org.json.JSONObject

/**
 * Payload for refund requests
 */
data class RefundRequestPayload(
    val payloadType: Int,
    val command: Int,
    val transactionUUID: String,
    val amount: Long,
    val customerReferenceNumber: String? = null,
    val enableReceiptUi: Boolean = true,
    val enableUiDismiss: Boolean = true,
    val enableReversal: Boolean = true,
    val enableEditableRefundAmountUi: Boolean = false,
    val finishTimeOut: Long = 0,
    val adminPin: String? = null
) {
    /**
     * Parsing sits on the companion, so a payload can be built straight from received JSON without
     * an existing instance.
     */
    companion object {
        /**
         * Parses refund request payload from JSON object
         */
        fun fromJson(json: JSONObject): RefundRequestPayload {
            // The boolean, timeout and optional-string fallbacks match the constructor defaults.
            // payloadType, command, transactionUUID and amount have no constructor defaults, so
            // they fall back to 0, 1, an empty string and 0L. For example, an empty object gives
            // command 1 and amount 0.
            return RefundRequestPayload(
                payloadType = json.optInt("payloadType", 0),
                command = json.optInt("command", 1),
                transactionUUID = json.optString("transactionUUID", ""),
                amount = json.optLong("amount", 0L),
                customerReferenceNumber = json.optString("customerReferenceNumber", null),
                enableReceiptUi = json.optBoolean("enableReceiptUi", true),
                enableUiDismiss = json.optBoolean("enableUiDismiss", true),
                enableReversal = json.optBoolean("enableReversal", true),
                enableEditableRefundAmountUi = json.optBoolean("enableEditableRefundAmountUi", false),
                finishTimeOut = json.optLong("finishTimeOut", 0L),
                adminPin = json.optString("adminPin", null)
            )
        }
    }
}
