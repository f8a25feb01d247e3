/*
 * Closed set of reversal failure results; its single case carries only a message.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class ReverseTransactionFailure {
    data class GeneralFailure(
        val message: String
    ) : ReverseTransactionFailure()
}
