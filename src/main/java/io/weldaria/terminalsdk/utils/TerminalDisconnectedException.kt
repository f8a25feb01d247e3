/*
 * Wraps a MessageError in a WeldariaException labelled "TerminalDisconnectedException", passing
 * null as the third argument.
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError

data class TerminalDisconnectedException(override val messageError: MessageError) :
    WeldariaException("TerminalDisconnectedException", messageError, null)
