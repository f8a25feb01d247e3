package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.NiceErrors

/**
 * Exception thrown when a mobile number is invalid.
 *
 * This exception is thrown when a mobile number in a request does not meet the required format or validation rules.
 *
 * @property throwable The underlying error; its message becomes the technical message.
 */
@ExcludeFromCoverageReport
internal data class InvalidNumberException(val throwable: Throwable) : WeldariaException(
    detail = throwable.message ?: "Something went wrong",
    messageError = NiceErrors.INVALID_MOBILE.messageError
)
