package io.weldaria.terminalsdk.listeners.failures

/**
 * Sealed, so a when over it stays exhaustive; GeneralFailure's message defaults to null.
 */
sealed class QrVoidFailure {
    /**
     * Represents a general failure of a QR void.
     *
     * @property message Optional error message.
     */
    data class GeneralFailure(val message: String? = null) : QrVoidFailure()
}
