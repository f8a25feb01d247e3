/*
 * Sealed failure type with one variant whose message may be null or omitted.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class BatchCaptureFailure {
    data class GeneralFailure(
        val message: String? = ""
    ) : BatchCaptureFailure()
}
