/*
 * Serializable wrapper holding one Auth value for connect data.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The SerialName annotation keeps the wire key "auth" even if the property is renamed.
 */
@Serializable
data class ConnectData(
    @SerialName("auth")
    val transactionAuth: Auth
)
