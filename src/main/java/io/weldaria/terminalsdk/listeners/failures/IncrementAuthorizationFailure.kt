package io.weldaria.terminalsdk.listeners.failures

/**
 * Represents possible failure states during an authorization increment operation.
 */
sealed class IncrementAuthorizationFailure {

    /**
     * Represents a general failure state during authorization increment.
     *
     * @property message Message describing the failure
     */
    data class Failure(val message: String? = "") : IncrementAuthorizationFailure()
}
