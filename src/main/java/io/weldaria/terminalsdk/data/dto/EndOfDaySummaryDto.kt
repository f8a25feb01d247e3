/*
 * Carries one end-of-day summary entry's type, count and amount, all as text.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Every field lacks a default, so decoding needs all three keys.
 */
@Serializable
data class EndOfDaySummaryDto(
    val type: String,
    val count: String,
    val amount: String,
)
