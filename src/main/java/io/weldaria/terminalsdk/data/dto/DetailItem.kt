/*
 * Serializable record pairing a LanguageContent label with a text total and an integer count.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class DetailItem(
    val label: LanguageContent,
    val total: String,
    val count: Int,
)
