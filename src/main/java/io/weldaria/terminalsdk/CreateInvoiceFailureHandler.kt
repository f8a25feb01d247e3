/*
 * Turns an error string into two listener calls: a typed GeneralFailure first, then a local
 * WeldariaException carrying the same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.CreateInvoiceListener
import io.weldaria.terminalsdk.listeners.failures.CreateInvoiceFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class CreateInvoiceFailureHandler(private val listener: CreateInvoiceListener) : (String) -> Unit {
    override fun invoke(error: String) = notifyFailure(error)

    private fun notifyFailure(error: String) {
        val exception = WeldariaException.local(error)
        listener.onCreateInvoiceFailure(CreateInvoiceFailure.GeneralFailure(error))
        // Runs only after onCreateInvoiceFailure returns, so a throw there skips this call.
        listener.onWeldariaException(exception)
    }
}
