/*
 * Holds a purchase request built from a JSON object, where fromJson reads each field by key and
 * falls back to defaults for any key that is missing.
 */
package io.weldaria.terminalsdk.remote.protocol.models

import org.json.JSONObject

/**
 * Parsed purchase request payload.
 */
data class PurchaseRequestPayload(
    val payloadType: Int,
    val command: Int,
    val amount: Long,
    val customerReferenceNumber: String? = null,
    val enableReceiptUi: Boolean = true,
    val enableUiDismiss: Boolean = true,
    val enableReversal: Boolean = true,
    val finishTimeOut: Long? = null
) {
    companion object {
        /**
         * A missing or non-numeric payloadType, command or amount becomes 0, and missing flags
         * become true.
         */
        fun fromJson(json: JSONObject): PurchaseRequestPayload {
            // The has check keeps an absent finishTimeOut null; a present value that is not a
            // number yields 0.
            return PurchaseRequestPayload(
                payloadType = json.optInt("payloadType", 0),
                command = json.optInt("command", 0),
                amount = json.optLong("amount", 0L),
                customerReferenceNumber = json.optString("customerReferenceNumber", null),
                enableReceiptUi = json.optBoolean("enableReceiptUi", true),
                enableUiDismiss = json.optBoolean("enableUiDismiss", true),
                enableReversal = json.optBoolean("enableReversal", true),
                finishTimeOut = if (json.has("finishTimeOut")) json.optLong("finishTimeOut") else null
            )
        }
    }
}
