/*
 * Pairs an approval code string with a LanguageContent label, serializable through
 * kotlinx.serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ApprovalCode(
    val value: String,
    val label: LanguageContent,
)
