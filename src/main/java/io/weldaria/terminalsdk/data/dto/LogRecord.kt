/*
 * Holds one log entry as strings; payload alone may be null or omitted.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Because payload defaults to null, input lacking that field still decodes.
 */
@Serializable
data class LogRecord(
    val id: String,
    val message: String,
    val payload: String? = null,
    val type: String,
    val timestamp: String
)
