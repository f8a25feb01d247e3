/*
 * A check's result is either a value or an error message, and Error, typed as Nothing, fits any
 * Validation type.
 */
package io.weldaria.terminalsdk.utils

sealed class Validation<out T> {
    data class Success<T>(val value: T) : Validation<T>()
    data class Error(val message: String) : Validation<Nothing>()
}
