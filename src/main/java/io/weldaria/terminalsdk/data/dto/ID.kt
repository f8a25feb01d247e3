/*
 * Wraps one string identifier in a kotlinx-serializable object whose only field is id.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ID(val id: String) {
}
