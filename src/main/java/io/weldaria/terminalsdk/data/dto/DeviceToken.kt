/*
 * Kotlinx-serializable holder for a single device token, serialized under the key device_token
 * rather than the property name.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceToken(
    @SerialName("device_token")
    val deviceToken: String
)
