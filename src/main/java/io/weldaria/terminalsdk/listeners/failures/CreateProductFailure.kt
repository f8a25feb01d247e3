/*
 * Sealed product-creation failure; its one case always requires a non-null message.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class CreateProductFailure {
    data class GeneralFailure(val message: String) : CreateProductFailure()
}
