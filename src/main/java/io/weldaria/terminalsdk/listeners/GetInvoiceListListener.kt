package io.weldaria.terminalsdk.listeners

import io.weldaria.terminalsdk.data.dto.GetInvoiceListResponse
import io.weldaria.terminalsdk.listeners.failures.GetInvoiceListFailure

/**
 * Reports an invoice list page: GetInvoiceListResponse on success, GetInvoiceListFailure otherwise.
 */
interface GetInvoiceListListener : WeldariaExceptionCallback {
    fun onGetInvoiceListSuccess(invoiceList: GetInvoiceListResponse)
    fun onGetInvoiceListFailure(getInvoiceListFailure: GetInvoiceListFailure)
}
