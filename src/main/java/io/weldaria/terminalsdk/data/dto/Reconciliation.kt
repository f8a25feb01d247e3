/*
 * Serializable record holding one string id, serialized by kotlinx.serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class Reconciliation (
    val id : String
)
