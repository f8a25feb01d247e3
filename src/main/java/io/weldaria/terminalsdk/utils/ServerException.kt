/*
 * Wraps a Retrofit HttpException with a MessageError; the message is the exception's own, or
 * "ServerException" when null.
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError
import retrofit2.HttpException

data class ServerException(
    val exception: HttpException,
    override val messageError: MessageError,
) : WeldariaException(
    exception.message ?: "ServerException",
    messageError,
)
