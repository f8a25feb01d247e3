/*
 * Serializable data holder pairing a start/end string range with two scheme ids.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Serialized keys equal the property names, snake_case ones included.
 */
@Serializable
data class Bin(
    val start: String,
    val end: String,
    val card_scheme_id: String,
    val card_scheme_sponsor_id: String
)
