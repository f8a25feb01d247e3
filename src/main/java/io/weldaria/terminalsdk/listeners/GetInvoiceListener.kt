package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.GetInvoiceResponse
import io.weldaria.terminalsdk.listeners.failures.GetInvoiceFailure

/**
 * Reports one invoice: GetInvoiceResponse on success, GetInvoiceFailure otherwise.
 */
interface GetInvoiceListener : WeldariaExceptionCallback {
    fun onGetInvoiceSuccess(invoice: GetInvoiceResponse)
    fun onGetInvoiceFailure(getInvoiceFailure: GetInvoiceFailure)
}
