package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * How serious a MessageError is for the user.
 */
@Serializable
enum class MessageErrorLevel {
    LOW,
    MEDIUM,
    HIGH,
}
