package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError

/**
 * Routing is not supported on this platform.
 */
internal data class RoutingUnsupportedPlatformException(
    override val messageError: MessageError = MessageErrors.routingUnsupportedPlatform()
) : WeldariaException("RoutingUnsupportedPlatformException", messageError, null)
