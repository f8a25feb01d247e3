/*
 * Reports a removed card as a failure to the card-reading listener and to the terminal, then
 * cancels reading. When invoked, it raises three ReadCardListener callbacks in a fixed order, each
 * with the same fixed text. It then hands the six operation listeners and the receipt bindings,
 * unchanged, to the terminal's card-removed failure path, and finally asks the terminal to cancel
 * reading for its own terminal id.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.RefundVoidListener
import io.weldaria.terminalsdk.listeners.SendPurchaseVoidListener
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class CardRemovedNotifier(
    private val listener: ReadCardListener,
    private val terminal: Terminal,
    private val sendTransactionListener: SendTransactionListener,
    private val refundTransactionListener: RefundTransactionListener,
    private val openRefundListener: OpenRefundListener,
    private val sendPurchaseVoidListener: SendPurchaseVoidListener,
    private val refundVoidListener: RefundVoidListener,
    private val authorizeListener: AuthorizeListener,
    private val receiptContentBinding: Terminal.LayoutReceiptContentBinding,
    private val inflateItem: Terminal.inflate,
    private val messageBinding: Terminal.LayoutReceiptTransactionMessageBinding,
) : () -> Unit {
    override fun invoke() {
        // The exception is built before any callback, so all three listener calls carry the same
        // text.
        val exception = WeldariaException.local("Card Removed Error")
        listener.onReaderError("Card Removed Error")
        listener.onReadCardFailure(ReadCardFailure.GeneralFailure("Card Removed Error"))
        listener.onWeldariaException(exception)
        terminal.notifyCardRemovedFailure(
            sendTransactionListener,
            refundTransactionListener,
            openRefundListener,
            sendPurchaseVoidListener,
            refundVoidListener,
            authorizeListener,
            receiptContentBinding,
            inflateItem,
            messageBinding,
            "Card Removed Error")
        // Cancellation runs last, after every listener and the terminal have been told of the
        // failure.
        terminal.invokeCoreCancelReading(terminal.mTerminalId)
    }
}
