/*
 * Serializable scheme record; only isBalanced gets a custom JSON key, is_balanced, and other
 * properties keep their names.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Scheme(
    val name: LabelValue<String>,
    val pos: PosHostDetails,
    val host: PosHostDetails,
    @SerialName("is_balanced")
    val isBalanced: Boolean
)
