package io.weldaria.terminalsdk.data.remote

import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Failures extend StatusAwareApiResponse<Nothing>, so with out T they fit any result type.
 */
sealed class StatusAwareApiResponse<out T : Any> {

    data class Success<T : Any>(val item: T) : StatusAwareApiResponse<T>()

    data class ParseFailure(
        val rawStatus: String?,
        val requestException: WeldariaException
    ) : StatusAwareApiResponse<Nothing>()

    data class Error(val requestException: WeldariaException) : StatusAwareApiResponse<Nothing>()
}
