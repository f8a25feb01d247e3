/*
 * Immutable message value: a required type, optional id, JSON payload, reply link and
 * acknowledgement flag.
 */
package io.weldaria.terminalsdk.remote.protocol.models

import org.json.JSONObject

/**
 * Equality includes timestamp, which defaults to creation time in epoch milliseconds.
 */
data class ProxyMessage(
    val id: String? = null,
    val type: String,
    val data: JSONObject? = null,
    val timestamp: Long = System.currentTimeMillis(),
    val replyTo: String? = null,
    val requireAck: Boolean? = null
)
