/*
 * Holds one required Auth value, which kotlinx.serialization encodes under the field name auth.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class RefreshPosToken(
    val auth: Auth
)
