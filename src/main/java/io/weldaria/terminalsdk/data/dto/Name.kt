/*
 * Serializable holder of two optional strings, ar and en, each defaulting to null when absent from
 * decoded input.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class Name(
    val ar: String? = null,
    val en: String? = null,
)
