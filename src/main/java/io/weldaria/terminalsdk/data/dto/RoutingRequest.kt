/*
 * Serializable pairing of a ReaderEnvelope with a Location that defaults to null.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class RoutingRequest(
    val envelope: ReaderEnvelope,
    val location: Location? = null
)
