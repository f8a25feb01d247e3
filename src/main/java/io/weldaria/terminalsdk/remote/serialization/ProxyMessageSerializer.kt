/*
 * Turns raw proxy JSON text into ProxyMessage and JobData models, and builds the outgoing ACK,
 * PONG and job-result JSON strings. Incoming text goes through parseMessage. parseJobData then
 * reads that message's data object, and getCommandFromPayload reads the command code from a job's
 * payload. The class holds no state, so its methods can be called in any order.
 */
package io.weldaria.terminalsdk.remote.serialization

import io.weldaria.terminalsdk.remote.protocol.ProxyCommandType
import io.weldaria.terminalsdk.remote.protocol.ProxyJobCommand
import io.weldaria.terminalsdk.remote.protocol.ProxyMessageType
import io.weldaria.terminalsdk.remote.protocol.ProxyPayloadType
import io.weldaria.terminalsdk.remote.protocol.models.JobData
import io.weldaria.terminalsdk.remote.protocol.models.ProxyMessage
import java.util.UUID
import org.json.JSONObject
import timber.log.Timber

/**
 * Serializer/Deserializer for proxy messages.
 */
class ProxyMessageSerializer {

    /**
     * Parse a proxy message from JSON string.
     * Returns null if parsing fails.
     */
    fun parseMessage(rawJson: String): ProxyMessage? {
        // Malformed JSON or any other exception is logged and turned into null rather than thrown
        // to the caller.
        return try {
            val json = JSONObject(rawJson)
            ProxyMessage(
                id = json.optString("id", null),
                type = json.optString("type", ""),
                data = if (json.has("data")) json.optJSONObject("data") else null,
                timestamp = json.optLong("timestamp", System.currentTimeMillis()),
                replyTo = json.optString("replyTo", null),
                requireAck = if (json.has("requireAck")) json.optBoolean("requireAck") else null
            )
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse proxy message")
            null
        }
    }

    /**
     * Parse job data from a proxy message.
     */
    fun parseJobData(message: ProxyMessage): JobData? {
        // A message with no data object yields null before any field is read.
        val data = message.data ?: return null
        return try {
            JobData(
                jobId = data.optString("jobId", ""),
                messageId = data.optString("messageId", ""),
                replyTo = data.optString("replyTo", null),
                commandType = data.optInt("commandType", 0),
                metaData = data.optJSONObject("metaData"),
                payload = data.optJSONObject("payload") ?: JSONObject(),
            )
        } catch (e: Exception) {
            Timber.e(e, "Failed to parse job data")
            null
        }
    }

    fun getCommandFromPayload(payload: JSONObject): ProxyJobCommand? {
        // Only a payload with a "command" key is resolved, and a non-numeric value is passed on as
        // -1.
        if(!payload.has("command")) return null
        val commandCode = payload.optInt("command", -1)
        return ProxyJobCommand.fromCode(commandCode)
    }

    /**
     * Build an ACK message.
     */
    fun buildAckMessage(replyToId: String): String {
        return JSONObject().apply {
            put("type", ProxyMessageType.ACK.wire)
            put("replyTo", replyToId)
            put("timestamp", System.currentTimeMillis())
        }.toString()
    }

    /**
     * Build a PONG response message.
     */
    fun buildPongMessage(pingId: String?): String {
        return JSONObject().apply {
            put("type", ProxyMessageType.PONG.wire)
            put("data", JSONObject().apply {
                put("type", "pong")
            })
            put("timestamp", System.currentTimeMillis())
            pingId?.let { put("id", it) }
        }.toString()
    }

    fun buildJobResponse(jobId: String, command: ProxyJobCommand, responsePayload: JSONObject, replyTo: String?): String {
        // Rebuilding from the string form copies the payload, so adding payloadType and command
        // leaves the caller's object unchanged. Those two keys overwrite any the payload already
        // had.
        return JSONObject(responsePayload.toString()).apply {
            put("payloadType", ProxyPayloadType.RESULT.code)
            put("command", command.code)

        }.let { responsePayload ->
            JSONObject().apply {
                put("jobId", jobId)
                put("messageId", "")
                put("commandType", ProxyCommandType.OUTCOME.code)
                put("payload", responsePayload)
            }
        }.let { data ->
            JSONObject().apply {
                put("id", UUID.randomUUID().toString())
                put("type", ProxyMessageType.JOB.wire)
                put("data", data)
                put("timestamp", System.currentTimeMillis())
                // Without an explicit replyTo, the reply is addressed to the job id.
                put("replyTo", replyTo ?: jobId)
                put("requireAck", false)
            }
        }.toString()
    }

    /**
     * Convert an object to a JSONObject via its string form.
     * Returns an empty JSONObject if that fails.
     */
    fun objectToJson(any: Any): JSONObject? {
        return try {
            // Parses the object's toString output. Anything that is not JSON object text gives an
            // empty object, so the shown code never returns null.
            JSONObject(any.toString())
        } catch (e: Exception) {
            JSONObject()
        }
    }
}
