package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendPurchaseVoidListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

// Routes invalid-amount local errors to the typed listener callback.
internal class InvalidAmountAction(
    private val listener: SendPurchaseVoidListener
) : () -> Unit {

    // Executes the main reaction.
    override fun invoke() {
        // Only the typed failure path is used here; no success callback is ever made for this
        // action.
        reportInvalidAmount()
    }

    // Reports invalid amount through both typed and global error callbacks.
    private fun reportInvalidAmount() {
        val message = "Invalid payment amount. Must be between 1 and 999999999999 minor units."
        // The typed failure goes out before the global exception, and both carry the same fixed
        // message.
        listener.onSendPurchaseVoidFailure(
            SendTransactionFailure.TransactionFailure(message)
        )
        listener.onWeldariaException(WeldariaException.local(message))
    }
}
