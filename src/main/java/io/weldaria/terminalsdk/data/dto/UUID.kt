/*
 * Wraps one identifier string so kotlinx.serialization encodes it as an object.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Encodes as a single string field keyed "uuid".
 */
@Serializable
data class UUID(
    val uuid: String
)
