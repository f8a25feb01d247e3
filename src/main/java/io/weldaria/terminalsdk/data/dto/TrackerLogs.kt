package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One upload of stored Tracker records. The batch stays stored under batchId until the upload
 * succeeds.
 */
@Serializable
data class TrackerLogs(
    @SerialName("batch_id")
    val batchId: String,
    val logs: List<LogRecord>,
)
