/*
 * Serializable record of a reversal UUID and an optional location.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Property names are the serialized keys, so renaming them changes the format.
 */
@Serializable
data class Reversal(
    val reversal_uuid: String,
    val location: Location?
)
