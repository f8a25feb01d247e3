package io.weldaria.terminalsdk.listeners.failures

/**
 * Sealed class representing failures that can occur during intent retrieval
 */
sealed class GetIntentFailure {
    /**
     * @property message Error message describing the failure reason
     */
    data class GeneralFailure(val message: String) : GetIntentFailure()
}
