/*
 * Pairs a transaction type's id with its LanguageContent name, serialized under the property
 * names.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class TransactionType(
    val name: LanguageContent,
    val id: String,
)
