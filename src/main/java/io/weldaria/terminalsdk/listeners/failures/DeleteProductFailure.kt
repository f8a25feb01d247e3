package io.weldaria.terminalsdk.listeners.failures

/**
 * Failures from deleting products; sealed, so an exhaustive when needs no else branch.
 */
sealed class DeleteProductFailure {
    /**
     * Represents a general failure scenario during the delete products process.
     *
     * @property message A descriptive message explaining the specific failure reason.
     */
    data class GeneralFailure(val message: String) : DeleteProductFailure()
}
