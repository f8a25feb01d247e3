/*
 * Serializable label-and-value pair whose fields both default to null when absent.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class Amount(
    val label: LanguageContent? = null,
    val value: String? = null
)
