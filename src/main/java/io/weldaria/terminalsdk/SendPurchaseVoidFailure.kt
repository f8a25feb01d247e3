/*
 * A deferred action that tells a send-purchase-void listener the transaction has stalled. It
 * passes Terminal's stalledTransactionMessage as a TransactionFailure, then a local
 * WeldariaException built from the same message. The message is read from the terminal when the
 * action runs, not when it is created.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendPurchaseVoidListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class SendPurchaseVoidFailure(
    private val listener: SendPurchaseVoidListener,
    private val terminal: Terminal
) : () -> Unit {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        WeldariaException.local(terminal.stalledTransactionMessage).also { exception ->
            listener.onSendPurchaseVoidFailure(
                SendTransactionFailure.TransactionFailure(
                    terminal.stalledTransactionMessage
                )
            )
            listener.onWeldariaException(exception)
        }
    }
}
