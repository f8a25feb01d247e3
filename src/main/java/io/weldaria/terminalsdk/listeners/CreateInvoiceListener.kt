package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.CreateInvoiceResponse
import io.weldaria.terminalsdk.listeners.failures.CreateInvoiceFailure

/**
 * Reports an invoice creation: CreateInvoiceResponse on success, CreateInvoiceFailure otherwise.
 */
interface CreateInvoiceListener : WeldariaExceptionCallback {
    fun onCreateInvoiceSuccess(createInvoiceResponse: CreateInvoiceResponse)
    fun onCreateInvoiceFailure(createInvoiceFailure: CreateInvoiceFailure)
}
