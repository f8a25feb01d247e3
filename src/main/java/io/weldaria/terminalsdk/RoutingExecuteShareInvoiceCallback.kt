package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ShareInvoiceListener
import io.weldaria.terminalsdk.listeners.failures.ShareInvoiceFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class RoutingExecuteShareInvoiceCallback(
    private val listener: ShareInvoiceListener,
) : Function1<String, Unit> {

    /**
     * Reports twice: first as a share-invoice failure, then as an exception. The listener must
     * implement WeldariaExceptionCallback or the cast throws.
     */
    override fun invoke(message: String) {
        val e = WeldariaException.local(message)
        listener.onShareInvoiceFailure(ShareInvoiceFailure.GeneralFailure(message))
        (listener as WeldariaExceptionCallback).onWeldariaException(e)
    }
}
