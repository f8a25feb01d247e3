/*
 * Reports a reader failure described by a WeldaRiaError to the card-reading listener and,
 * depending on two flags, to the terminal's failure paths. When invoked, it builds a
 * WeldariaException from the error and passes the separate message to onReaderError, then the
 * exception to onWeldariaException. After that it runs the amount-limit and card-removed terminal
 * notifications for whichever flags are set.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.RefundVoidListener
import io.weldaria.terminalsdk.listeners.SendPurchaseVoidListener
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * The error supplies the exception and message supplies the text, so the two can differ.
 */
internal class ReaderFailureNotifier(
    private val listener: ReadCardListener,
    private val error: WeldaRiaError,
    private val amountLimitExceeded: Boolean,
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
    private val message: String?,
    private val cardRemoved: Boolean,
) : () -> Unit {
    override fun invoke() {
        val exception = WeldariaException.fromReaderError(error)
        listener.onReaderError(message).let {
            listener.onWeldariaException(exception).let {
                // The two flags are checked independently. With both true, the terminal gets the
                // amount-limit failure first and then the card-removed failure; with neither, only
                // the listener hears of it.
                if (amountLimitExceeded) {
                    // A null message falls back to fixed text naming the limit; the amount itself
                    // isn't checked here, only the flag.
                    terminal.notifyTransactionAmountLimitFailure(
                        sendTransactionListener,
                        refundTransactionListener,
                        openRefundListener,
                        sendPurchaseVoidListener,
                        refundVoidListener,
                        authorizeListener,
                        receiptContentBinding,
                        inflateItem,
                        messageBinding,
                        message ?: "Transaction amount exceeds the maximum limit of 50,000.00")
                }
                if (cardRemoved) {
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
                        message ?: "Card Removed Error")
                }
            }
        }
    }
}
