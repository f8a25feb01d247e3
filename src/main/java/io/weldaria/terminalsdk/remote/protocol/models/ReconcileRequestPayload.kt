/*
 * Models a reconcile request and builds one from a JSON object, filling each absent key with a
 * fixed default.
 */
package io.weldaria.terminalsdk.remote.protocol.models

import org.json.JSONObject

/**
 * Data class for reconcile request payload.
 */
data class ReconcileRequestPayload(
    val payloadType: Int,
    val command: Int,
    val enableReceiptUi: Boolean = true,
    val enableUiDismiss: Boolean = true,
    val finishTimeOut: Long = 0,
    val adminPin: String? = null
) {
    companion object {
        /**
         * An absent key takes its default here: payloadType 0, command 2, both UI flags true,
         * finishTimeOut 0 and adminPin null, so an empty object still yields a complete payload.
         */
        fun fromJson(json: JSONObject): ReconcileRequestPayload {
            return ReconcileRequestPayload(
                payloadType = json.optInt("payloadType", 0),
                command = json.optInt("command", 2),
                enableReceiptUi = json.optBoolean("enableReceiptUi", true),
                enableUiDismiss = json.optBoolean("enableUiDismiss", true),
                finishTimeOut = json.optLong("finishTimeOut", 0),
                adminPin = json.optString("adminPin", null)
            )
        }
    }
}
