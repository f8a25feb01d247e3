/*
 * Closed set of refund failure results; its single case carries only a message.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class RefundTransactionFailure {
    data class GeneralFailure(
        val message: String
    ) : RefundTransactionFailure()
}
