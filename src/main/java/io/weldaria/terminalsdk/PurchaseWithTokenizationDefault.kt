package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.InstallmentsListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports a stalled `purchaseWithTokenization` transaction to the installments listener as a
 * transaction failure, followed by a local [WeldariaException] carrying the stalled-transaction message.
 */
internal class PurchaseWithTokenizationDefault(
    private val listener: InstallmentsListener,
    private val terminal: Terminal,
) : () -> Unit {
    /**
     * The typed failure is delivered before onWeldariaException, and both carry the terminal's
     * stalled-transaction message.
     */
    override fun invoke() {
        val exception = WeldariaException.local(terminal.stalledTransactionMessage)
        listener.onInstallmentsFailure(SendTransactionFailure.TransactionFailure(terminal.stalledTransactionMessage))
        listener.onWeldariaException(exception)
    }
}
