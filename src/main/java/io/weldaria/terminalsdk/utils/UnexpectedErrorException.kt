/*
 * Wraps any throwable as a WeldariaException whose detail is its message, or a fixed fallback text
 * when that message is null.
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.NiceErrors

data class UnexpectedErrorException(val throwable: Throwable) : WeldariaException(
    detail = throwable.message ?: "Something went wrong",
    messageError = NiceErrors.UNEXPECTED_ERROR.messageError
)
