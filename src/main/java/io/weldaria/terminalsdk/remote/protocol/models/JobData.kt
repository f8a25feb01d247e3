package io.weldaria.terminalsdk.remote.protocol.models

import org.json.JSONObject

/**
 * Represents data related to a job.
 *
 * @property jobId The identifier for the job.
 * @property messageId The identifier for the message.
 * @property replyTo An optional reply-to value; it can be changed after creation.
 * @property commandType The type of command associated with the job.
 * @property metaData Optional metadata associated with the job.
 * @property payload The payload of the job.
 */
data class JobData(
        val jobId: String,
        val messageId: String = "",
        var replyTo: String? = null,
        val commandType: Int = 0,
        val metaData: JSONObject? = null,
        val payload: JSONObject
)
