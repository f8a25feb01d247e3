/*
 * Receives an error message at call time and forwards it to an invoice-list listener, first as a
 * general failure, then wrapped as a local Weldaria exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GetInvoiceListListener
import io.weldaria.terminalsdk.listeners.failures.GetInvoiceListFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class GetInvoiceListFailureCallback(
    private val listener: GetInvoiceListListener
) : Function1<String, Unit> {
    override fun invoke(message: String) {
        val exception = WeldariaException.local(message)
        listener.onGetInvoiceListFailure(GetInvoiceListFailure.GeneralFailure(message))
        listener.onWeldariaException(exception)
    }
}
