/*
 * Sealed failure type with one case: a general failure holding a message.
 */
package io.weldaria.terminalsdk.listeners.failures

sealed class ShareInvoiceFailure {
    data class GeneralFailure(val message:String): ShareInvoiceFailure()
}
