package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendPurchaseWithTipListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Bahşişli satın alma için geçersiz tutar hatası bildirir.
 */
internal class TerminalInvalidAmountTipFailure(
    private val listener: SendPurchaseWithTipListener,
) : () -> Unit {
    override fun invoke() {
        val error = WeldariaException.local("Invalid payment amount. Must be between 1 and 999999999999 minor units.")
        // Both callbacks carry the same message; the listener must also implement
        // WeldariaExceptionCallback, otherwise the cast throws after onSendTransactionFailure
        // already ran.
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure("Invalid payment amount. Must be between 1 and 999999999999 minor units.")
        )
        (listener as WeldariaExceptionCallback).onWeldariaException(error)
    }
}
