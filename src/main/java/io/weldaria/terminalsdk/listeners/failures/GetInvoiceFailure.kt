/*
 * Sealed failure type whose only case holds a non-null message string.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class GetInvoiceFailure() {

    data class GeneralFailure(val message: String) : GetInvoiceFailure()

}
