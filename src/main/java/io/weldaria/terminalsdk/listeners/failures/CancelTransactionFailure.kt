/*
 * Sealed failure type with a single variant that requires a non-null message.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class CancelTransactionFailure {
    data class GeneralFailure(val message: String) : CancelTransactionFailure()
}
