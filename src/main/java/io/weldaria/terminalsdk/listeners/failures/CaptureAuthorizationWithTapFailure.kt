/*
 * Sealed failure type with one variant whose message is nullable and optional.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class CaptureAuthorizationWithTapFailure {
    data class Failure(
        val message: String? = ""
    ) : CaptureAuthorizationWithTapFailure()
}
