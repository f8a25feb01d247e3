/*
 * Reports a reader error held in a ReaderJobState to the card-reading listener and, optionally, to
 * the terminal's card-removed failure path. When invoked, it takes the message from the state's
 * niceError, wraps it in a local WeldariaException, and raises the listener callbacks. The
 * terminal is notified only when notifyCardRemoved is true. Unlike the card-removed adapter, it
 * does not cancel reading.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ReaderJobState
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.RefundVoidListener
import io.weldaria.terminalsdk.listeners.SendPurchaseVoidListener
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.utils.WeldariaException

internal class ReaderErrorNotifier(
    private val listener: ReadCardListener,
    private val state: ReaderJobState,
    private val notifyCardRemoved: Boolean,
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
        val exception = WeldariaException.local((state as ReaderJobState.Reader.Error).niceError.message)
        // The let blocks only sequence the calls: onReaderError, then onWeldariaException, then the
        // terminal notification, which falls back to fixed text when the message is null.
        listener.onReaderError((state as ReaderJobState.Reader.Error).niceError.message).let {
            listener.onWeldariaException(exception).let {
                if (notifyCardRemoved) {
                    // Example: if the niceError message is null, the terminal receives "Card
                    // Removed Error", while onReaderError and the exception still get null.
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
                        (state as ReaderJobState.Reader.Error).niceError.message ?: "Card Removed Error",
                    )
                }
            }
        }
    }
}
