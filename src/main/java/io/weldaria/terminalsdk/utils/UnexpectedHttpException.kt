package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError
import retrofit2.HttpException

/**
 * An HTTP error response with no more specific exception. [niceError] is the error the server sent
 * when its body could be decoded, else one derived from the HTTP message; the HttpException stays
 * the cause.
 */
class UnexpectedHttpException(
    cause: HttpException,
    niceError: MessageError,
) : WeldariaException(cause.message ?: "UnexpectedHttpException", niceError, cause)
