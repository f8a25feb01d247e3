package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * Represents bank information.
 *
 * @property id The ID of the bank.
 * @property name The localized name of the bank.
 */
@Serializable
data class POSLineBankInfo(
    val id: String? = null,
    val name: POSLineLocalizedText
)
