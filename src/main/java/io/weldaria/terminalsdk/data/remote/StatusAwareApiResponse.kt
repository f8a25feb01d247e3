package io.weldaria.terminalsdk.data.remote

import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Result of an API call that keeps the raw backend status visible even when the
 * SDK could not decode the typed payload against its model.
 *
 * Failures extend StatusAwareApiResponse<Nothing>, so with out T they fit any result type.
 */
sealed class StatusAwareApiResponse<out T : Any> {

    data class Success<T : Any>(val item: T) : StatusAwareApiResponse<T>()

    /**
     * The body arrived but did not decode as T. rawStatus is read separately, so a caller can
     * still see the backend status, such as an approval, despite the failed decode.
     */
    data class ParseFailure(
        val rawStatus: String?,
        val requestException: WeldariaException
    ) : StatusAwareApiResponse<Nothing>()

    data class Error(val requestException: WeldariaException) : StatusAwareApiResponse<Nothing>()
}
