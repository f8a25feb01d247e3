/*
 * Serializable container pairing an integer total with a list of ReportMonth entries.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Both fields lack defaults, so decoding fails if either is missing.
 */
@Serializable
data class ReportList(
    val total: Int,
    val months: List<ReportMonth>
)
