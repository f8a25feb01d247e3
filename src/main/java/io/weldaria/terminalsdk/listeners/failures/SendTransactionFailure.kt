/*
 * Closed set of failure results, each carrying a message; a duplicate-intent failure's intentId
 * may be null.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class SendTransactionFailure {
    data class TransactionFailure(val message: String) : SendTransactionFailure()
    data class DuplicateInFlightIntent(
        val message: String,
        val intentId: String? = null,
    ) : SendTransactionFailure()
}
