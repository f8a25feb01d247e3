/*
 * Holds a transaction result with status, amount text, currency, timestamps, a PIN flag and card
 * details, mapped through the serializer that kotlinx.serialization generates.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

/**
 * None of these properties has a default, so decoding fails unless every key is present.
 */
@Serializable
data class TransactionResponseUSA(
    @Serializable
    val id: String,
    @Serializable
    val status: String,
    @Serializable
    val amountOther: String,
    @Serializable
    val currency: Currency,
    @Serializable
    val createdAt: String,
    @Serializable
    val completedAt: String,
    @Serializable
    val pinRequired: Boolean,
    @Serializable
    val card: Card
) {
    /**
     * Both fields default to null, so input without pan or exp still decodes.
     */
    @Serializable
    data class Card(
        @Serializable
        val pan: String? = null,
        @Serializable
        val exp: String? = null
    )
}
