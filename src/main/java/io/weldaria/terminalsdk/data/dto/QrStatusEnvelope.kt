/*
 * Serializable wrapper pairing an optional QR status result with a list of performance items.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Both fields have defaults, so decoding still succeeds when either key is missing from the input.
 */
@Serializable
data class QrStatusEnvelope(
    val result: QrStatusResponse? = null,
    val performance: List<PerformanceItem> = emptyList(),
)
