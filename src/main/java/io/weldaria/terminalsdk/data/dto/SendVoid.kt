/*
 * Serializable payload holding one authorization identifier, written under the key
 * authorization_uuid.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Kotlin property id is serialized under a different name.
 */
@Serializable
data class SendVoid(
    @SerialName("authorization_uuid")
    val id: String,
)
