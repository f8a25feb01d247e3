package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError

/**
 * Exception for local Weldaria errors.
 *
 * This class encapsulates errors that occur within the Weldaria SDK itself.
 * It carries a technical message and the message error describing the issue.
 *
 * @property messageError The reference error message detailing the issue.
 */
@ExcludeFromCoverageReport
internal data class LocalWeldariaException(
    val technicalMessage: String,
    override val messageError: MessageError
) : WeldariaException(
    technicalMessage,
    messageError
)
