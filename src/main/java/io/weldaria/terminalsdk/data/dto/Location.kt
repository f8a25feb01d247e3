package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Device position sent with every transaction request. mocked is true when the fix came from a
 * mock location provider.
 */
@Serializable
data class Location(
    val latitude: Double,
    val longitude: Double,
    val mocked: Boolean = false,
)
