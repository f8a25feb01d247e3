/*
 * Converts any throwable from the SDK's network layer into a WeldariaException subtype, so callers
 * deal with one error hierarchy. The two-argument resolveError is the core: it logs the throwable
 * and dispatches on its type, sending Retrofit HttpExceptions to toWeldariaException. That
 * function reads the error body once and chooses an exception from the HTTP status code, and for
 * some codes also from the decoded body. hasMobileErrors does a separate lenient decode that only
 * the 400 path uses.
 */
package io.weldaria.terminalsdk.data.remote

import io.weldaria.terminalsdk.data.dto.MessageError
import io.weldaria.terminalsdk.data.dto.NiceErrors
import io.weldaria.terminalsdk.utils.AuthenticationException
import io.weldaria.terminalsdk.utils.CoroutineCancelException
import io.weldaria.terminalsdk.utils.InvalidNumberException
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.NetworkException
import io.weldaria.terminalsdk.utils.NotFoundException
import io.weldaria.terminalsdk.utils.ParsingException
import io.weldaria.terminalsdk.utils.ServerException
import io.weldaria.terminalsdk.utils.TerminalDisconnectedException
import io.weldaria.terminalsdk.utils.TerminalReconcilingException
import io.weldaria.terminalsdk.utils.TerminalUpdatingException
import io.weldaria.terminalsdk.utils.TransactionInitializationException
import io.weldaria.terminalsdk.utils.UnexpectedErrorException
import io.weldaria.terminalsdk.utils.UnsupportedAppVersionException
import io.weldaria.terminalsdk.utils.decodeServerMessageError
import io.weldaria.terminalsdk.utils.fallbackHttpMessageError
import kotlinx.serialization.SerializationException
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import retrofit2.HttpException
import timber.log.Timber
import java.io.IOException
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.CancellationException

@PublishedApi
internal fun resolveError(throwable: Throwable): WeldariaException {
    // Passing a null cache makes the HTTP path read the body from the response itself.
    return resolveError(
        throwable = throwable,
        cachedErrorBody = null
    )
}

@PublishedApi
internal fun resolveError(throwable: Throwable, cachedErrorBody: String?): WeldariaException {
    if (LoggerEnabler.enableLogs) {

        Timber.w(throwable)
    }
    // WeldariaException comes first so an already-resolved error passes through unchanged.
    // Coroutine cancellation throws java.util.concurrent.CancellationException, which is not an
    // IOException, so it reaches its own branch.
    return when (throwable) {
        is WeldariaException -> throwable
        is HttpException -> throwable.toWeldariaException(cachedErrorBody)
        is SerializationException -> ParsingException(throwable)
        is UnknownHostException -> NetworkException(throwable)
        is ConnectException -> NetworkException(throwable)
        is SocketTimeoutException -> NetworkException(throwable)
        is SocketException -> NetworkException(throwable)
        is IOException -> NetworkException(throwable)
        is CancellationException -> CoroutineCancelException(throwable)
        else ->UnexpectedErrorException(throwable)
    }
}

/**
 * Receiver form of [resolveError], as most use cases call it.
 */
@JvmName("resolveErrorOf")
internal fun Throwable.resolveError(cachedErrorBody: String? = null): WeldariaException =
    resolveError(this, cachedErrorBody)

private fun HttpException.toWeldariaException(cachedErrorBody: String?): WeldariaException {

    if (LoggerEnabler.enableLogs) {
        Timber.d(this)
        Timber.d("the code is ${this.code()}")
    }

    // A body that was already read elsewhere must come in as cachedErrorBody, because OkHttp's
    // ResponseBody.string() consumes the stream. A missing response or body becomes an empty
    // string, and each decoder below receives that string.
    val errorBodyString = cachedErrorBody
        ?: response()?.errorBody()?.string()
        ?: ""

    if (LoggerEnabler.enableLogs) {
        Timber.d("Error body string: $errorBodyString")
    }

    return when (this.code()) {
        // A 400 is first checked for a mobile-number error and only then decoded as a
        // MessageError. A body whose message has a non-null mobile field returns
        // InvalidNumberException straight away.
        400 -> {
            // Check for mobile number validation error
            if (hasMobileErrors(errorBodyString)){
                return InvalidNumberException(this)
            }

            if (LoggerEnabler.enableLogs) {

                Timber.d("the error is ${this}")
            }
            val messageError: MessageError? = decodeServerMessageError(errorBodyString)
            if (LoggerEnabler.enableLogs) {

                Timber.d("Decoded message error: $messageError")
            }
            if (messageError != null) {
                // Only this code_text gets its own exception. Any other decoded 400 keeps the
                // server's MessageError in a ServerException.
                when (messageError.code_text) {
                    "could_not_initialize_transaction" -> TransactionInitializationException(this)
                    else -> ServerException(this, messageError)
                }
            } else {
                // A 400 body that cannot be decoded still produces a ServerException, using the
                // generic unexpected-error message.
                ServerException(this, NiceErrors.UNEXPECTED_ERROR.messageError)
            }
        }

        // A 401 ignores the body, even when it could be decoded.
        401 -> AuthenticationException(this)

        else -> {
            // For any other status, a body that cannot be decoded falls back to a MessageError
            // built from the status code, so every branch below has a message.
            val messageError: MessageError =
                decodeServerMessageError(errorBodyString)
                    ?: fallbackHttpMessageError(this.code())
            val baseException = when (this.code()) {
                404 -> NotFoundException(
                    this, messageError
                )

                // These terminal-state exceptions are built from the message alone and do not wrap
                // the HttpException.
                405 -> TerminalDisconnectedException(messageError).rootError()
                406 -> TerminalReconcilingException(messageError).rootError()
                409 -> UnsupportedAppVersionException(messageError).rootError()
                410 -> TerminalUpdatingException(messageError).rootError()
                else -> ServerException(this, messageError)
            }
            baseException
        }
    }
}

/**
 * Returns its receiver unchanged, so calling it has no effect on the exception.
 */
private fun WeldariaException.rootError(): WeldariaException {
    return this
}

private fun hasMobileErrors(raw: String): Boolean {
    // An empty body cannot carry a mobile error, so the JSON decode is skipped.
    if (raw.isEmpty()) return false

    return try {
        // Unknown keys are ignored so that only the message.mobile path decides the result. The
        // Json instance is built again on every call.
        val lenientJson = Json {
            ignoreUnknownKeys = true
            isLenient = true
        }
        lenientJson.decodeFromString<MobileErrorResponse>(raw).message?.mobile != null
    } catch (t: Throwable) {
        Timber.d("Decoding MobileErrorResponse failed: $t")
        false
    }
}
