/*
 * Sealed failure type; its only variant's message may be null or left out.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class CaptureAuthorizationFailure {
    data class Failure(
        val message: String? = ""
    ) : CaptureAuthorizationFailure()
}
