package io.weldaria.terminalsdk.listeners.failures

/**
 * Sealed, so a when must handle both cases. Messages default to an empty string, not null, but
 * null can still be passed.
 */
sealed class ReadCardFailure {
    /**
     * Represents a general failure of a card read.
     *
     * @property message Optional error message.
     */
    data class GeneralFailure(val message: String? = "") : ReadCardFailure()

    /**
     * Represents a card read rejected because another request with an in-flight intent
     * is still being processed.
     *
     * @property intentId Id of the in-flight intent, if known.
     */
    data class DuplicateInFlightIntent(
        val message: String? = "",
        val intentId: String? = null
    ) : ReadCardFailure()
}
