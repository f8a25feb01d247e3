package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError

/**
 * Thrown when the terminal is in an updating state.
 */


data class TerminalUpdatingException(override val messageError: MessageError) : WeldariaException("TerminalUpdatingException",
	messageError, null) {
}
