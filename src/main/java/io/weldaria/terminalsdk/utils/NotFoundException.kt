/*
 * Wraps a Retrofit HttpException as a WeldariaException with a caller-supplied error and its
 * message.
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError
import retrofit2.HttpException

data class NotFoundException(
    val exception: HttpException,
    override val messageError: MessageError,
) :
    WeldariaException(exception.message ?: "NotFoundException", messageError, null)
