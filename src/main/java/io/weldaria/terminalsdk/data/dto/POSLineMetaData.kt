/*
 * Holds one key and value pair, both kept as plain strings.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class POSLineMetaData (
    val key: String,
    val value: String
)
