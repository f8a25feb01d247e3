/*
 * A callback taking a failure message, used as the read-failure handler in the refund PIN flow. It
 * wraps the message unchanged into both a GeneralFailure and a local WeldariaException and reports
 * them to the listener, failure first.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class RefundPinReadFailureHandler(
    private val listener: RefundTransactionListener
) : (String) -> Unit {
    override fun invoke(message: String) {
        val error = WeldariaException.local(message)
        listener.onRefundTransactionFailure(
            RefundTransactionFailure.GeneralFailure(message)
        )
        listener.onWeldariaException(error)
    }
}
