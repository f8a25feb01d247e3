package io.weldaria.terminalsdk.listeners.failures

/**
 * Sealed with a single case; GeneralFailure always carries a non-null message.
 */
sealed class ReconcileFailure {
    /**
     * Represents a general failure with the provided message.
     */
    data class GeneralFailure(
        val message: String
    ) : ReconcileFailure()

}
