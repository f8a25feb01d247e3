package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ShareReceiptListener
import io.weldaria.terminalsdk.listeners.failures.ShareReceiptFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class RoutingLookupShareReceiptCallback(
    private val listener: ShareReceiptListener,
) : Function1<String, Unit> {

    /**
     * Reports twice: first as a share-receipt failure, then as an exception. The listener must
     * implement WeldariaExceptionCallback or the cast throws.
     */
    override fun invoke(message: String) {
        val e = WeldariaException.local(message)
        listener.onShareReceiptFailure(ShareReceiptFailure.GeneralFailure(message))
        (listener as WeldariaExceptionCallback).onWeldariaException(e)
    }
}
