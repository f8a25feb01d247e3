/*
 * Signals an authentication failure, taking the wrapped HttpException's message when present and
 * defaulting messageError to the authentication error.
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.terminalsdk.data.dto.MessageError
import io.weldaria.terminalsdk.data.dto.NiceErrors
import retrofit2.HttpException

data class AuthenticationException(
    val exception: HttpException? = null,
    override val messageError: MessageError = NiceErrors.AUTHENTICATION_ERROR.messageError
) : WeldariaException(exception?.message ?: "AuthenticationException", messageError)
