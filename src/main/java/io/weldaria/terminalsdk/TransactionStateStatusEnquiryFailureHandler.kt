package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.GetStatusEnquiryListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.GetStatusEnquiryFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class TransactionStateStatusEnquiryFailureHandler(
    private val listener: GetStatusEnquiryListener,
) : (String) -> Unit {

    /**
     * The status enquiry failure is delivered first, then the exception. The cast requires the
     * listener to implement WeldariaExceptionCallback.
     */
    override fun invoke(msg: String) {
        val exception = WeldariaException.local(msg)
        listener.onGetStatusEnquiryFailure(GetStatusEnquiryFailure.GeneralFailure(msg))
        (listener as WeldariaExceptionCallback).onWeldariaException(exception)
    }
}
