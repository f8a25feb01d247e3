package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.RefundVoidListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * İade / iptal için geçersiz tutar hatası bildirir.
 */
internal class TerminalRefundVoidFailure(
    private val listener: RefundVoidListener,
) : () -> Unit {
    override fun invoke() {
        val error = WeldariaException.local("Invalid payment amount. Must be between 1 and 999999999999 minor units.")
        // The failure comes before the exception callback; a listener not implementing
        // WeldariaExceptionCallback makes the cast throw after onRefundVoidFailure ran.
        listener.onRefundVoidFailure(
            RefundTransactionFailure.GeneralFailure("Invalid payment amount. Must be between 1 and 999999999999 minor units.")
        )
        (listener as WeldariaExceptionCallback).onWeldariaException(error)
    }
}
