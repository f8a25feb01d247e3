/*
 * Generic serializable pairing of a localized label with a typed value.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Serializing requires a serializer for T, supplied where the type is used.
 */
@Serializable
data class LabelValue<T>(
    val label: LanguageContent,
    val value: T
)
