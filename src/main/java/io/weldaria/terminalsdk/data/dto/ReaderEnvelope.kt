/*
 * Pairs a card envelope with an optional PIN envelope for kotlinx serialization.
 */
package io.weldaria.terminalsdk.data.dto

import kotlinx.serialization.Serializable

@Serializable
data class ReaderEnvelope(
    val card_envelope: CardEnvelope,
    val pin_envelope: PinEnvelope?
)
