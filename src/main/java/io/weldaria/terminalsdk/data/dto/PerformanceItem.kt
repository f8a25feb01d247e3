/*
 * Serializable value pairing a type string with a Long time_stamp.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Serialized keys default to property names, so the key is time_stamp.
 */
@Serializable
data class PerformanceItem(
    val type: String,
    val time_stamp: Long,
)
