/*
 * Holds one decoded page of terminals along with its pagination details.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The JSON key "data" fills terminalsResponse, and neither field has a default, so both must be
 * present when decoding.
 */
@Serializable
data class TerminalsResponse(
    @SerialName("data")
    val terminalsResponse: List<TerminalResponse>,
    val pagination: Pagination
)
