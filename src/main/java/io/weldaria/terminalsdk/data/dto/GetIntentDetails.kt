/*
 * Serializable wrapper that nests one IntentDetails value under the key "details".
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class GetIntentDetails(
    val details: IntentDetails,
)
