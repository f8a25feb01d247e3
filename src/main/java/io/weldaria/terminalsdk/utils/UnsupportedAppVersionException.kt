/*
 * Raises a WeldariaException that carries the given MessageError, with a fixed detail text naming
 * this exception.
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError

data class UnsupportedAppVersionException(override val messageError: MessageError) :
    WeldariaException(
        detail = "UnsupportedAppVersionException",
        messageError = messageError
    )
