/*
 * Carries a MessageError, by default MessageErrors.simOnlyNetworkUnavailable(), under the fixed
 * message "SimOnlyNetworkUnavailableException".
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError

data class SimOnlyNetworkUnavailableException(
    override val messageError: MessageError = MessageErrors.simOnlyNetworkUnavailable(),
) : WeldariaException(
    "SimOnlyNetworkUnavailableException",
    messageError,
)
