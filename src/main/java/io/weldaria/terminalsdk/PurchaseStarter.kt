/*
 * Runs one purchase request as a suspend call: start() first suspends on the terminal's readiness
 * wait, then checks isReady, then claims the per-transaction purchase slot, and only then hands
 * the request to Terminal.startPurchaseInternal. The shared Terminal instance holds that state,
 * and this class gives the slot back with releasePurchase only when an exception is thrown. Every
 * listener callback made here is posted through runOnMainThread rather than called on the calling
 * coroutine.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.TransactionType
import io.weldaria.softpos.library.PaymentCardScheme
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.TERMINAL_NOT_READY_MESSAGE
import io.weldaria.terminalsdk.utils.WeldariaException
import io.weldaria.terminalsdk.utils.runOnMainThread
import timber.log.Timber

/**
 * Waits for terminal readiness and launches a PURCHASE.
 *
 * Not ready → the read-card listener is told and nothing else runs; a duplicate request →
 * the send listener is told; a thrown failure → breadcrumb + crash report, the purchase slot
 * is released and the read-card listener gets the error.
 */
internal class PurchaseStarter(
    private val terminal: Terminal,
    private val transactionId: String,
    private val listener: ReadCardListener,
    private val sendTransactionListener: SendTransactionListener,
    private val amount: Long,
    private val scheme: PaymentCardScheme?,
    private val reference: String?,
    private val cardSchemeDetailsId: Long?,
    private val merchantInfoId: Long?,
    private val reconciliationHeaderId: Long?,
    private val contactless: Boolean,
) {
    suspend fun start() {
        try {
            terminal.awaitTerminalReadiness(
                phase = "startPurchase",
            )
            // isReady is read after the wait returns, so a wait that ends without readiness falls
            // through to this early exit instead of starting a purchase.
            if (!terminal.isReady) {
                if (LoggerEnabler.enableLogs)
                    Timber
                        .tag("Purchase")
                        .d("Terminal is not ready. Ensure provisioning and linking are successful.")
                runOnMainThread {
                    listener.onWeldariaException(
                        WeldariaException.local(TERMINAL_NOT_READY_MESSAGE),
                    )
                }
                return
            }
            // Duplicate-purchase guard: an ignored duplicate is only reported to the send listener.
            if (!terminal.tryAcquirePurchase(
                    transactionId = transactionId,
                    type = "purchase",
                )
            ) {
                if (LoggerEnabler.enableLogs)
                    Timber
                        .tag("Purchase")
                        .w("Duplicate purchase request ignored for transaction $transactionId")
                runOnMainThread {
                    sendTransactionListener.onSendTransactionFailure(
                        SendTransactionFailure.DuplicateInFlightIntent(
                            "Duplicate request for an in-flight transaction",
                            transactionId,
                        ),
                    )
                }
                // No releasePurchase here, because tryAcquirePurchase returned false and this call
                // holds no slot to give back.
                return
            }
            // The listeners are registered with the terminal under transactionId, and the returned
            // wrappers, not the caller's originals, go to startPurchaseInternal; the failure paths
            // above and below still call the caller's listener directly.
            val wrappedReadCardListener = terminal.trackReadCardListener(transactionId, listener)
            val wrappedSendListener = terminal.trackSendTransactionListener(transactionId, sendTransactionListener)
            terminal.startPurchaseInternal(
                amountInt = amount,
                transactionType = TransactionType.PURCHASE,
                scheme = scheme,
                transactionId = transactionId,
                reference = reference,
                receiptListener = wrappedReadCardListener,
                sendListener = wrappedSendListener,
                cardSchemeDetailsId = cardSchemeDetailsId,
                merchantInfoId = merchantInfoId,
                reconciliationHeaderId = reconciliationHeaderId,
                allowMsr = contactless,
            )
        } catch (e: Exception) {
            // Both log calls depend on LoggerEnabler, but the breadcrumb and crash report below
            // are sent whatever that flag says.
            if (LoggerEnabler.enableLogs) Timber.tag("Purchase").d(e)
            if (LoggerEnabler.enableLogs) Timber.tag("Purchase").e(e, "Unhandled error while purchasing")
            CrashReportingHelper.addBreadcrumb(
                category = "sdk.txn",
                message = "startPurchase threw",
                level = "error",
                data = mapOf(
                    "intent_uuid" to transactionId,
                    "exception" to e.javaClass.simpleName,
                    "exception_message" to (e.message ?: ""),
                ),
            )
            // The crash report is tagged with transactionId and the amount as passed in, alongside
            // the breadcrumb's exception class and message.
            CrashReportingHelper.captureException(
                e, mapOf("where" to "Terminal.startPurchase", "intent_uuid" to transactionId, "amount" to amount),
            )
            // The slot is freed before the listener is notified, so a retry started from
            // onReaderError is not held back by this request's slot.
            terminal.releasePurchase(transactionId)
            // An exception with no message reaches the listener as an empty string.
            runOnMainThread { listener.onReaderError(e.message ?: "") }
        }
    }
}
