package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError

/**
 * Thrown when the terminal is in a reconciling state.
 */

data class TerminalReconcilingException(
    override val messageError: MessageError
) : WeldariaException("TerminalReconcilingException", messageError, null) {}
