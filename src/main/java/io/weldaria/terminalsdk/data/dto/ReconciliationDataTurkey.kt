/*
 * Holds one reconciliation record decoded with kotlinx.serialization, mapping snake_case JSON keys
 * onto Kotlin properties and nesting the inner data and reconciliation objects.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property is nullable or has a default, so decoding fails when any key is absent; the JSON key
 * "data" fills innerData, and timestamps stay unparsed strings.
 */
@Serializable
data class ReconciliationDataTurkey(
    val id: String,
    val standard: String,

    @SerialName("operation_type")
    val operationType: String,

    @SerialName("data")
    val innerData: InnerDataDto,

    val reconciliation: Reconciliation,

    @SerialName("created_at")
    val createdAt: String,

    @SerialName("updated_at")
    val updatedAt: String
)
