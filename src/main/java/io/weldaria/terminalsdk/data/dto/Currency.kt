/*
 * Serializable currency text in Arabic, English and Turkish, each optional.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Null defaults let decoded input omit any language.
 */
@Serializable
data class Currency(
    val arabic: String? = null,
    val english: String? = null,
    val turkish: String? = null
)
