package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GetInvoiceListener
import io.weldaria.terminalsdk.listeners.failures.GetInvoiceFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a message to a GetInvoiceListener: the GeneralFailure callback fires first, then
 * onWeldariaException with the same text.
 */
internal class GetInvoiceFailureReporter(
    private val listener: GetInvoiceListener
) : Function1<String, Unit> {

    override fun invoke(message: String) {
        listener.also { callback ->
            WeldariaException.local(message).also { exception ->
                listener.onGetInvoiceFailure(
                    GetInvoiceFailure.GeneralFailure(
                        message
                    )
                ).also {
                    callback.onWeldariaException(exception)
                }
            }
        }
    }

}
