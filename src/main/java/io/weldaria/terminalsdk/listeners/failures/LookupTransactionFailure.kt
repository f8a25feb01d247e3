package io.weldaria.terminalsdk.listeners.failures

/**
 * Represents possible failure states during transaction lookup operations.
 */
sealed class LookupTransactionFailure {

    /**
     * Represents a general failure state during transaction lookup.
     *
     * @property message Message describing the failure
     */
    data class GeneralFailure(val message: String? = "") : LookupTransactionFailure()
}
