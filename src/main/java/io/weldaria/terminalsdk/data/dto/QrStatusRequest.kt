/*
 * Serializable request body carrying one intent id, encoded under the key intent_id.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class QrStatusRequest(
    @SerialName("intent_id") val intentId: String
)
