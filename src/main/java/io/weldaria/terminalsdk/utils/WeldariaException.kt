/*
 * Defines the SDK's public sealed exception, which pairs a technical detail message with a
 * structured MessageError for user-facing text. The companion turns any throwable or reader error
 * into a concrete subclass. It picks the MessageError from a decoded server body, a fixed mapping
 * for known failure types, or the exception's message text.
 */
package io.weldaria.terminalsdk.utils

import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.data.dto.MessageError
import io.weldaria.terminalsdk.data.dto.NiceErrors
import io.weldaria.terminalsdk.location.LocationPermissionDeniedException
import kotlinx.serialization.SerializationException
import retrofit2.HttpException
import java.io.IOException
import java.util.concurrent.CancellationException

/**
 * Public exception thrown by Weldaria SDK operations. Carries a structured [messageError]
 * so consumer apps can show actionable, localized feedback.
 */
sealed class WeldariaException(
    detail: String?,
    open val messageError: MessageError,
    cause: Throwable? = null,
) : RuntimeException(detail, cause) {

    /**
     * Returns exactly the detail passed to the constructor.
     */
    override val message: String? = detail

    /**
     * Alias of messageError that reads through the open property, so a subclass override applies
     * here too.
     */
    val niceError: MessageError
        get() = messageError

    /** English error + solution. Localize via [messageError] if you need Arabic. */
    val displayMessage: String
        get() = "${messageError.error.english}, ${messageError.solution.english}"

    companion object {
        /**
         * The technical message falls back to the English error text, then the Arabic, then a
         * fixed string; with a null message and a present English text, that English text becomes
         * the message.
         */
        fun local(
            message: String? = null,
            niceError: MessageError = MessageErrors.fromMessage(message),
        ): WeldariaException = LocalWeldariaException(
            technicalMessage = message ?: niceError.error.english ?: niceError.error.arabic ?: "Unexpected error",
            messageError = niceError,
        )

        /**
         * The first matching branch wins, so a WeldariaException is returned as-is rather than
         * wrapped again.
         */
        fun fromThrowable(error: Throwable): WeldariaException = when (error) {
            is WeldariaException -> error
            is HttpException -> {
                // Reading the error body can throw; any failure becomes null, so the message-based
                // fallback below is used.
                val errorBody = runCatching {
                    error.response()?.errorBody()?.string()
                }.getOrNull()
                // A MessageError decoded from the server body takes priority; when decoding yields
                // null, the HTTP exception's own message is mapped instead.
                val messageError = decodeServerMessageError(errorBody)
                    ?: MessageErrors.fromMessage(error.message)
                UnexpectedHttpException(
                    cause = error,
                    niceError = messageError,
                )
            }

            is SerializationException -> ParsingException(error)
            is IOException -> NetworkException(error)
            is CancellationException -> CoroutineCancelException(error)
            is LocationPermissionDeniedException -> local(
                message = error.message,
                niceError = MessageErrors.locationPermissionDenied(),
            )

            is ProvisioningException -> local(
                message = error.message,
                niceError = MessageErrors.provisioningFailed(error.message),
            )

            else -> local(error.message)
        }

        /**
         * Network and location reader errors get the same MessageErrors used elsewhere; any other
         * reader error falls back to mapping its message text.
         */
        fun fromReaderError(error: WeldaRiaError): WeldariaException = when (error) {
            is WeldaRiaError.NetworkError -> local(
                message = error.message,
                niceError = NiceErrors.NETWORK_ERROR.messageError,
            )

            is WeldaRiaError.LocationPermissionNotGrantedError -> local(
                message = error.message,
                niceError = MessageErrors.locationPermissionDenied(),
            )

            else -> local(error.message)
        }
    }
}
