/*
 * Carries a MessageError the caller must supply, under the fixed message
 * "SpinConfigMissingException".
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError

data class SpinConfigMissingException(override val messageError: MessageError) :
    WeldariaException(
        "SpinConfigMissingException",
        messageError,
    )
