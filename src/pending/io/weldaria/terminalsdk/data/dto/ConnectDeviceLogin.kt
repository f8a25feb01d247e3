/*
 * Holds a device login request for kotlinx.serialization, which encodes the model property under
 * the JSON key "device".
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConnectDeviceLogin(
    val email: String,
    @SerialName("device") val model:DeviceInfo,
    val app: String , val publicKey: String
)
