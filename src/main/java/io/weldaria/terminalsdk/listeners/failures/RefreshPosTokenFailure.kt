package io.weldaria.terminalsdk.listeners.failures

/**
 * Sealed with one case; GeneralFailure requires a non-null message and has no default.
 */
sealed class RefreshPosTokenFailure {
    /**
     * Represents a general failure with the provided message.
     */
    data class GeneralFailure(
        val message: String
    ) : RefreshPosTokenFailure()

}
