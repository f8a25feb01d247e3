package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError

/**
 * Routing session expired.
 */
internal data class RoutingSessionExpiredException(
    override val messageError: MessageError = MessageErrors.routingSessionExpired()
) : WeldariaException("RoutingSessionExpiredException", messageError, null)
