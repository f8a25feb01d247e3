package io.weldaria.terminalsdk.listeners.failures

/**
 * Sealed class representing failures that can occur during product retrieval
 */
sealed class GetAllProductsFailure {
    /**
     * Represents a general failure that may occur during product retrieval
     * @property message Detailed description of the failure
     */
    data class GeneralFailure(
        val message: String
    ) : GetAllProductsFailure()
}
