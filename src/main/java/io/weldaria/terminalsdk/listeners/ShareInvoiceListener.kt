package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.listeners.failures.ShareInvoiceFailure

/**
 * Reports an invoice share; success carries no data.
 */
interface ShareInvoiceListener : WeldariaExceptionCallback {
    fun onShareInvoiceSuccess()
    fun onShareInvoiceFailure(shareInvoiceFailure: ShareInvoiceFailure)
}
