/*
 * Wraps a remote call's result as either a Success holding a non-null payload or an Error holding
 * a WeldariaException.
 */
package io.weldaria.terminalsdk.data.remote

import io.weldaria.terminalsdk.utils.WeldariaException

sealed class ApiResponse<out T> {
    data class Success<out T : Any>(val items: T) : ApiResponse<T>()
    data class Error(val requestException: WeldariaException) : ApiResponse<Nothing>()
}
