/*
 * Sealed invoice-creation failure; its one case always requires a non-null message.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class CreateInvoiceFailure {
    data class GeneralFailure(val message: String) : CreateInvoiceFailure()
}
