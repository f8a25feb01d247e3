/*
 * Serializable payload pairing an amount with an authorization id, its own uuid and a Location.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class IncrementAuthorization(
    val amount: Double,
    @SerialName("authorization_uuid") val authorizationUuid: String,
    val uuid: String,
    val location: Location,
)
