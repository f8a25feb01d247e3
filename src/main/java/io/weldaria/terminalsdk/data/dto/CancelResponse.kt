/*
 * Holds a single canceled boolean that kotlinx.serialization can encode or decode.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class CancelResponse(val canceled : Boolean)
