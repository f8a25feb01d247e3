/*
 * Reports a fixed "Terminal not ready" refusal to a refund listener when run as a () -> Unit. The
 * listener hears it first as a GeneralFailure through onRefundTransactionFailure, then as a local
 * WeldariaException through its WeldariaExceptionCallback side.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

private class TerminalGetProfileId1(
    private val listener: RefundTransactionListener
) : () -> Unit {
    override fun invoke() {
        sendFailure()
    }

    private fun sendFailure() {
        // This cast throws, and no callback fires, unless the listener also implements
        // WeldariaExceptionCallback.
        val callback = listener as WeldariaExceptionCallback
        val exception: WeldariaException = WeldariaException.local("Terminal not ready")
        val refundListener: RefundTransactionListener = listener
        val failure: RefundTransactionFailure = RefundTransactionFailure.GeneralFailure("Terminal not ready")
        // The refund failure is delivered first, so if this call throws, onWeldariaException never
        // runs.
        refundListener.onRefundTransactionFailure(failure)
        callback.onWeldariaException(exception)
    }
}
