package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError

/** Thrown when an intent with the same id is already in flight. */
data class DuplicateInFlightIntentException(
    val intentId: String? = null,
    override val messageError: MessageError = MessageErrors.duplicateInFlightIntent(),
) : WeldariaException("DuplicateInFlightIntentException", messageError, null)
