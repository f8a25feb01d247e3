/*
 * Turns the card reader's job events for one transaction intent into listener callbacks, Terminal
 * bookkeeping and, once the card has been read, a single backend request. Reader progress arrives
 * through onReaderStateChanged. Each state updates shared Terminal state: the in-flight stage, the
 * card-removed set, pending post-online continuations, the stored reader envelope and the stored
 * EMV-data response. The state is then forwarded to ReadCardListener on the main thread. Errors
 * from onReaderError or a Reader.Error state go to the read listener and to the first non-null
 * transaction listener in a fixed order. The three Ref.BooleanRef flags are shared with whoever
 * built the callback, so setting one here is seen there and across later events. The private
 * extensions at the end adapt the names called here onto the listeners' current members.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ReaderJobCallBack
import io.weldaria.softpos.library.ReaderJobState
import io.weldaria.softpos.library.TransactionType
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.data.dto.PurchaseResponse
import io.weldaria.terminalsdk.data.dto.Vas
import io.weldaria.terminalsdk.data.withDeclinedOutcomeForReversal
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.InstallmentsListener
import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.RefundVoidListener
import io.weldaria.terminalsdk.listeners.SendPurchaseVoidListener
import io.weldaria.terminalsdk.listeners.SendPurchaseWithTipListener
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.listeners.failures.OpenRefundFailure
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.listeners.forwardCoreTransactionUiMessage
import io.weldaria.terminalsdk.utils.Beeper
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.PerformanceStats
import io.weldaria.terminalsdk.utils.runOnMainThread

import java.util.Locale

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * The nullable listeners and requests are always checked in one order: send, refund, open refund,
 * purchase void, refund void, authorize, installments, reconcile, contactless. Only the first
 * non-null one is told of an error. On the success path, REFUND without an open-refund listener
 * needs refundReference and refundListener non-null, and each void and authorization type needs
 * its own listener. If one is missing, the `!!` throws NullPointerException inside the callback.
 */
internal class PerformCardReadCallBack(
        private val stopped: Ref.BooleanRef,
        private val terminal: Terminal,
        private val intentId: String,
        private val transactionType: TransactionType,
        private val startedAt: Long,
        private val readCardListener: ReadCardListener,
        private val sendListener: SendTransactionListener?,
        private val refundListener: RefundTransactionListener?,
        private val openRefundListener: OpenRefundListener?,
        private val purchaseVoidListener: SendPurchaseVoidListener?,
        private val refundVoidListener: RefundVoidListener?,
        private val authorizeListener: AuthorizeListener?,
        private val installmentsRequest: Terminal.InstallmentsRequest?,
        private val reconcileRequest: Terminal.ReconcileRequest?,
        private val contactlessRequest: Terminal.ContactlessRequest?,
        private val pinEntered: Ref.BooleanRef,
        private val receiptShareStarted: Ref.BooleanRef,
        private val routingRequest: Terminal.RoutingRequest?,
        private val reference: String,
        private val timestamp: Long,
        private val tipAmount: Long?,
        private val secondaryAmount: Long?,
        private val extraAmount: Long?,
        private val tipEnabled: Boolean,
        private val refundReference: String?,
    ) : ReaderJobCallBack {
        /**
         * Handles an exception raised by the reader job itself. Card removal may be absorbed by a
         * pending post-online continuation. Any other error is absorbed if a continuation
         * completes with it. Otherwise it is broadcast to the listeners, and the reader link may
         * be recovered. The NFC trace line is written even when the transaction was already
         * stopped.
         */
        override fun onReaderError(readerException: WeldaRiaError) {
            logReceiptNfcTrace(intentId, transactionType, startedAt, "onReaderError error=${readerException.message}")
            // Once stopped is set, for example by the retry-after-PIN path below, later reader
            // errors are neither broadcast nor used to complete continuations.
            if (!stopped.element) {
                val errorMessage = readerException.message
                // Computed once and reused at the end, where it decides whether the reader dismiss
                // is marked complete.
                val isCardRemoved = Terminal.isCardRemovedError(this@PerformCardReadCallBack.terminal, readerException)
                if (isCardRemoved) {
                    // Recording the intent here lets a later ReaderResult or HostActionRequired
                    // state for the same intent see the removal and be dropped or aborted.
                    Terminal.cardRemovedTransactions(this@PerformCardReadCallBack.terminal).add(intentId)
                    // A true result means a pending continuation for this intent took the removal
                    // as its failure, so returning prevents a second error report to the
                    // listeners.
                    if (
                        Terminal.failPendingPostOnlineContinuationIfNeeded(
                            this@PerformCardReadCallBack.terminal,
                            intentId,
                            errorMessage ?: "Card Removed Error"
                        )
                    ) {
                        return
                    }
                    // Second chance for the removal to be consumed, this time by whatever
                    // post-online exchange is pending; a null exception message becomes "Card
                    // Removed Error".
                    val receivedError = Terminal.resolvePendingPostOnline(
                        this@PerformCardReadCallBack.terminal,
                        message = errorMessage ?: "Card Removed Error"
                    )
                    if (receivedError) {
                        return
                    }
                }
                // When a pending continuation completes with this message, that continuation owns
                // the outcome and nothing below runs, including the reader-link recovery.
                if (
                    !Terminal.completePendingPostOnlineContinuationIfNeeded(
                        this@PerformCardReadCallBack.terminal,
                        errorMessage
                    )
                ) {
                    // Evaluated off the main thread, before the broadcast, so the flag is ready
                    // for the dismiss decision after the posted block.
                    val isLimitError = Terminal.isTransactionAmountLimitError(
                        this@PerformCardReadCallBack.terminal,
                        errorMessage
                    )
                    // UI state and every listener call are posted to the main thread. They may run
                    // after the code that follows this block in the method.
                    runOnMainThread {
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(readerException)
                        )
                        readCardListener.onError(readerException)
                        // The when stops at the first non-null listener. For example, with both
                        // sendListener and installmentsRequest set, only sendListener hears the
                        // error. The read listener is told in every case.
                        when {
                            this.sendListener != null -> this.sendListener.onError(readerException)
                            this.refundListener != null -> this.refundListener.onRefundError(readerException)
                            this.openRefundListener != null -> this.openRefundListener.onRefundError(readerException)
                            this.purchaseVoidListener != null -> this.purchaseVoidListener.onPurchaseVoidError(readerException)
                            this.refundVoidListener != null -> this.refundVoidListener.onRefundVoidError(readerException)
                            this.authorizeListener != null -> this.authorizeListener.onAuthorizeError(readerException)
                            this.installmentsRequest != null -> this.installmentsRequest.listener.onError(readerException)
                            // Reconcile and contactless listeners also receive the terminal and
                            // the request's own uuid, not intentId.
                            this.reconcileRequest != null -> this.reconcileRequest.listener.onError(
                                this@PerformCardReadCallBack.terminal,
                                this.reconcileRequest.uuid,
                                readerException
                            )
                            this.contactlessRequest != null -> this.contactlessRequest.listener.onError(
                                this@PerformCardReadCallBack.terminal,
                                this.contactlessRequest.uuid,
                                readerException
                            )
                        }
                    }
                    // Only amount-limit and card-removed errors mark the reader dismiss completed
                    // here; other errors leave that state to whatever recovery follows.
                    if (isLimitError || isCardRemoved) {
                        Terminal.markReaderDismissCompleted(this@PerformCardReadCallBack.terminal)
                    }
                    // Given the exception and the "read_card" tag, Terminal decides whether the
                    // reader link needs background recovery; this runs for every broadcast error.
                    Terminal.recoverReaderLinkInBackgroundIfNeeded(this@PerformCardReadCallBack.terminal, readerException, "read_card")
                    if (LoggerEnabler.enableLogs) {
                        Timber.tag("handleReadCard").e("onReaderError: $readerException")
                        Timber.e("onReaderError $readerException")
                    }
                }
            }
        }

        /**
         * Receives each reader job state in order and maps it onto listener calls and Terminal
         * state. A card retry after PIN entry is treated as card removal and stops the
         * transaction. A ReaderResult either completes a pending online exchange or starts the
         * backend request for the transaction. The card interface is updated even after stopped is
         * set; everything else is skipped once it is.
         */
        override fun onReaderStateChanged(jobState: ReaderJobState) {
            if (LoggerEnabler.enableLogs) {
                Timber.tag("handleReadCard").d("onReaderStateChanged: %s for transaction %s", jobState::class.java.simpleName, intentId)
            }
            Terminal.updateCardInterface(this@PerformCardReadCallBack.terminal, intentId, jobState)
            if (!stopped.element) {
                // Local copy captured by the main-thread lambdas below, so each posted block calls
                // the same listener instance.
                val readCardListener = this.readCardListener
                // Breadcrumb and in-flight stage updates are wrapped so a failure in them cannot
                // stop the state handling that follows.
                runCatching {
                    CrashReportingHelper.addBreadcrumb(
                        category = "reader-state",
                        message = "onReaderStateChanged: ${jobState::class.java.simpleName} intent_id=$intentId",
                        level = "INFO",
                    )
                    // Known states get fixed stage names; any other state uses its class's simple
                    // name, so ReaderJobState.Reader.Error becomes "Error".
                    Terminal.setCurrentInFlightStage(
                        when (jobState) {
                            is ReaderJobState.JobStarted -> "job-started"
                            is ReaderJobState.Reader.Waiting -> "reader-waiting"
                            is ReaderJobState.Reader.Reading -> "reader-reading"
                            is ReaderJobState.Pin.Entering -> "pin-entering"
                            is ReaderJobState.Reader.Retry -> "reader-retry"
                            is ReaderJobState.Reader.Finished -> "reader-finished"
                            is ReaderJobState.Reader.ReaderResult -> "processing"
                            else -> jobState::class.java.simpleName
                        }
                    )
                    // Refreshed right after the stage changes, so the marker carries the new
                    // stage.
                    Terminal.refreshInFlightMarker(this@PerformCardReadCallBack.terminal)
                }
                logReceiptNfcTrace(intentId, transactionType, startedAt, "onReaderStateChanged state=${jobState::class.java.simpleName}")
                // Every listener call is posted to the main thread; the Terminal calls in each
                // branch run on the reader's calling thread before the post.
                when (jobState) {
                    is ReaderJobState.JobStarted -> runOnMainThread { readCardListener.onJobStarted() }
                    is ReaderJobState.Reader.Waiting -> {
                        // Waiting and Reading both mark the reader session live and push back the
                        // pending continuation's timeout, so a slow tap does not expire an
                        // exchange still in progress.
                        Terminal.markReaderSessionLive(this@PerformCardReadCallBack.terminal, readCardListener)
                        Terminal.extendPendingPostOnlineContinuationTimeout(this@PerformCardReadCallBack.terminal, intentId)
                        runOnMainThread { readCardListener.onReaderWaiting() }
                    }
                    is ReaderJobState.Reader.Reading -> {
                        Terminal.markReaderSessionLive(this@PerformCardReadCallBack.terminal, readCardListener)
                        // Start of the card-read timing; the matching end time is taken when a
                        // ReaderResult is accepted, and the pair feeds PerformanceStats sent with
                        // transaction confirmation.
                        PerformanceStats.cardReadStartTime = System.currentTimeMillis()
                        Terminal.extendPendingPostOnlineContinuationTimeout(this@PerformCardReadCallBack.terminal, intentId)
                        runOnMainThread { readCardListener.onReadingStarted() }
                    }
                    is ReaderJobState.Pin.Entering -> {
                        // Set before the listener is notified; it changes how a later Retry state
                        // is treated for the rest of the transaction.
                        pinEntered.element = true
                        Terminal.extendPendingPostOnlineContinuationTimeout(this@PerformCardReadCallBack.terminal, intentId)
                        runOnMainThread { readCardListener.onPinEntering() }
                    }
                    is ReaderJobState.Reader.Retry -> {
                        // Before any PIN prompt a retry is an ordinary re-tap. A pending
                        // continuation for this intent is resolved. Without one, the timeout is
                        // extended so the waiting exchange survives the retry.
                        if (!pinEntered.element) {
                            if (
                                Terminal.hasPendingPostOnlineContinuation(
                                    this@PerformCardReadCallBack.terminal,
                                    intentId
                                )
                            ) {
                                Terminal.resolvePendingPostOnline(
                                    this@PerformCardReadCallBack.terminal,
                                    transactionIntentId = intentId
                                )
                            } else {
                                Terminal.extendPendingPostOnlineContinuationTimeout(
                                    this@PerformCardReadCallBack.terminal,
                                    intentId
                                )
                            }
                            runOnMainThread { readCardListener.onRetry() }
                            return
                        }
                        // From here on, a retry after the PIN prompt is treated as the card having
                        // been removed.
                        if (LoggerEnabler.enableLogs) {
                            Timber.tag("handleReadCard").w(
                                "Card retry detected after PIN prompt for transaction %s",
                                intentId
                            )
                        }
                        // Setting stopped first makes every later reader callback for this
                        // transaction a no-op apart from card-interface updates and trace logging.
                        this@PerformCardReadCallBack.stopped.element = true
                        // Stop then play restarts the double beep from the beginning; failures
                        // from the audio player are swallowed so the error path still completes.
                        runCatching {
                            Beeper.doubleBeep.stop()
                            Beeper.doubleBeep.play()
                        }
                        // Same removal record as in onReaderError, so a late ReaderResult or
                        // host-action state for this intent is ignored or aborted.
                        Terminal.cardRemovedTransactions(this@PerformCardReadCallBack.terminal).add(intentId)
                        // Unlike the other error paths, this Error state is emitted directly on
                        // the reader's thread rather than inside the main-thread block.
                        UIStateManager.transactionState.tryEmit(
                            UIStateManager.TransactionState.Error(
                                Throwable("Card Removed Error")
                            )
                        )
                        Terminal.markReaderDismissCompleted(this@PerformCardReadCallBack.terminal)
                        // Same first-non-null order as onReaderError. Each listener gets its own
                        // WeldaRiaError carrying "Card Removed Error".
                        runOnMainThread {
                            readCardListener.onError(WeldaRiaError("Card Removed Error"))
                            when {
                                sendListener != null -> sendListener.onError(
                                    WeldaRiaError("Card Removed Error")
                                )
                                this.refundListener != null -> this.refundListener.onRefundError(
                                    WeldaRiaError("Card Removed Error")
                                )
                                this.openRefundListener != null -> this.openRefundListener.onRefundError(
                                    WeldaRiaError("Card Removed Error")
                                )
                                this.purchaseVoidListener != null -> this.purchaseVoidListener.onPurchaseVoidError(
                                    WeldaRiaError("Card Removed Error")
                                )
                                this.refundVoidListener != null -> this.refundVoidListener.onRefundVoidError(
                                    WeldaRiaError("Card Removed Error")
                                )
                                this.authorizeListener != null -> this.authorizeListener.onAuthorizeError(
                                    WeldaRiaError("Card Removed Error")
                                )
                                this.installmentsRequest != null -> this.installmentsRequest.listener.onError(
                                    WeldaRiaError("Card Removed Error")
                                )
                                this.reconcileRequest != null -> this.reconcileRequest.listener.onError(
                                    this@PerformCardReadCallBack.terminal,
                                    this.reconcileRequest.uuid,
                                    WeldaRiaError("Card Removed Error")
                                )
                                this.contactlessRequest != null -> this.contactlessRequest.listener.onError(
                                    this@PerformCardReadCallBack.terminal,
                                    this.contactlessRequest.uuid,
                                    WeldaRiaError("Card Removed Error")
                                )
                            }
                        }
                    }
                    is ReaderJobState.Reader.Finished -> {
                        // A Finished state after an online response first completes a pending read
                        // tied to this intent, and only if there is none, any pending read.
                        // Because of the short-circuit, the second call runs only when the first
                        // returns false. Either success returns before the receipt share and
                        // onReaderFinished.
                        if (
                            Terminal.completePendingRead(
                                this@PerformCardReadCallBack.terminal,
                                reason = "reader finished after online response",
                                transactionIntentId = intentId
                            ) || Terminal.completePendingRead(
                                this@PerformCardReadCallBack.terminal,
                                reason = "reader finished after online response"
                            )
                        ) {
                            return
                        }
                        // receiptShareStarted is shared with the creator of this callback. The
                        // receipt NFC share for this intent is started at most once, whichever
                        // side gets there first.
                        if (!receiptShareStarted.element) {
                            receiptShareStarted.element = true
                            logReceiptNfcTrace(intentId, transactionType, startedAt, "Reader.Finished received; starting receipt NFC share before notifying reader finished")
                            Terminal.startIntentReceiptNfcShare(this@PerformCardReadCallBack.terminal, intentId)
                            logReceiptNfcTrace(intentId, transactionType, startedAt, "Reader.Finished receipt NFC share start call returned")
                        } else {
                            logReceiptNfcTrace(intentId, transactionType, startedAt, "Reader.Finished received; receipt NFC share already started")
                        }
                        // Posted after the receipt share start call has returned, so the listener
                        // hears that the reader finished only once the share has been started.
                        runOnMainThread { readCardListener.onReaderFinished() }
                    }
                    is ReaderJobState.Reader.ReaderResult -> {
                        // Once the card has been removed, a result that arrives late is dropped,
                        // so no backend request is sent for a card that already failed.
                        if (Terminal.isCardRemovedTransaction(this@PerformCardReadCallBack.terminal, intentId)) {
                            if (LoggerEnabler.enableLogs) {
                                Timber.tag("handleReadCard").w(
                                    "Ignoring ReaderResult after card removal for transaction %s",
                                    intentId
                                )
                            }
                            return
                        }
                        if (LoggerEnabler.enableLogs) {
                            Timber.tag("handleReadCard").d("ReaderResult received for transaction %s", intentId)
                        }
                        // A stored purchase response, if present, means the online exchange
                        // already happened for a contact transaction; it is read before anything
                        // below clears it.
                        val emvDataPurchaseResponse = Terminal.lastEmvDataPurchaseResponse(this@PerformCardReadCallBack.terminal)
                        // The stored-response flow needs all four conditions. For example, a
                        // PURCHASE with a send listener, a stored response and
                        // lastContactTransactionUuid equal to intentId takes it. The same setup
                        // with a different stored uuid falls through to the normal dispatch.
                        val shouldUseEmvDataFlow = transactionType == TransactionType.PURCHASE &&
                            sendListener != null &&
                            Terminal.lastContactTransactionUuid(this@PerformCardReadCallBack.terminal) == intentId &&
                            emvDataPurchaseResponse != null

                        // For other purchases, markPurchaseReaderProcessed guards against a second
                        // result for the same intent. A false return is treated as a duplicate and
                        // dropped before any beep, UI change or backend call.
                        if (transactionType == TransactionType.PURCHASE && !shouldUseEmvDataFlow && !Terminal.markPurchaseReaderProcessed(this@PerformCardReadCallBack.terminal, intentId)) {
                            if (LoggerEnabler.enableLogs) {
                                Timber.tag("handleReadCard").w("Duplicate reader result ignored for transaction $intentId")
                            }
                            runCatching {
                                CrashReportingHelper.addBreadcrumb(
                                    category = "reader",
                                    message = "duplicate reader result ignored (intent_id=$intentId)",
                                    level = "WARNING",
                                )
                            }
                            return
                        }
                        // Reached at most once per accepted result; the beep and end time mark the
                        // moment the card data is taken.
                        Terminal.playSingleBeep(this@PerformCardReadCallBack.terminal)
                        PerformanceStats.cardReadEndTime = System.currentTimeMillis()
                        logReceiptNfcTrace(intentId, transactionType, startedAt, "ReaderResult received; backend dispatch selection starts after this point")
                        if (LoggerEnabler.enableLogs) {
                            Timber.tag("handleReadCard").d("Reader result is: ${jobState.value::class.java.simpleName}")
                        }
                        // Processing is emitted before any of the completion or dispatch paths
                        // below, so the UI leaves the reading state even if a pending exchange
                        // consumes the result.
                        UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Processing)
                        val readerEnvelope = Terminal.toTerminalSdkReaderEnvelope(this@PerformCardReadCallBack.terminal, jobState.value)
                        // Read before setReaderEnvelope overwrites the stored envelope, so it
                        // still holds the envelope from the earlier read of this card.
                        val previousEnvelopePinEnvelope = Terminal.readerEnvelope(this@PerformCardReadCallBack.terminal)?.pin_envelope
                        // Only the stored-response flow borrows the earlier PIN envelope, and only
                        // when the new read carries none. For example, an earlier read with a PIN
                        // block and a final read without one keeps the earlier block.
                        val readerEnvelopeWithPinFallback = if (
                            shouldUseEmvDataFlow &&
                            readerEnvelope.pin_envelope == null &&
                            previousEnvelopePinEnvelope != null
                        ) {
                            readerEnvelope.copy(pin_envelope = previousEnvelopePinEnvelope)
                        } else {
                            readerEnvelope
                        }
                        // The stored envelope carries any borrowed PIN envelope; the dispatches
                        // further down pass readerEnvelope or their own copy rather than this
                        // value.
                        Terminal.setReaderEnvelope(this@PerformCardReadCallBack.terminal, readerEnvelopeWithPinFallback)

                        // VAS data is optional; the listener is told only when the conversion
                        // yields a value.
                        val vas = Terminal.toTerminalSdkVas(this@PerformCardReadCallBack.terminal, jobState.value.vas)
                        if (vas != null) {
                            runOnMainThread { readCardListener.onVasRetrieved(vas) }
                        }
                        // onReaderResult reaches the listener as onReadCardSuccess through the
                        // adapter at the end of the file.
                        runOnMainThread { readCardListener.onReaderResult() }
                        // Marked before any backend work, so the reader UI can close while the
                        // request is in flight.
                        Terminal.markReaderDismissCompleted(this@PerformCardReadCallBack.terminal)

                        // The purchase already has an online response; finish it from the stored response.
                        if (shouldUseEmvDataFlow) {
                            // sendListener is already known non-null from shouldUseEmvDataFlow;
                            // binding it to a local makes it usable in the main-thread lambda.
                            val terminalSendListener = sendListener ?: return
                            // emvDataPurchaseResponse is also non-null here; the re-check lets the
                            // compiler treat it as non-null inside the block.
                            if (emvDataPurchaseResponse != null) {
                                // Clearing the stored uuid, stored response and pending
                                // continuation before reporting means a repeated ReaderResult for
                                // this intent cannot take this path twice.
                                Terminal.setLastContactTransactionUuid(this@PerformCardReadCallBack.terminal, null)
                                Terminal.setLastEmvDataPurchaseResponse(this@PerformCardReadCallBack.terminal, null)
                                Terminal.clearPendingPostOnlineContinuation(this@PerformCardReadCallBack.terminal, intentId)
                                // A kernel decline and a required reversal are both treated as
                                // declined for the stored response.
                                val isDeclined = Terminal.isKernelDeclined(this@PerformCardReadCallBack.terminal, jobState) ||
                                    Terminal.extractIsReversalRequired(this@PerformCardReadCallBack.terminal, jobState)
                                val lastTransactionId = emvDataPurchaseResponse.lastTransaction?.id
                                // The declined outcome is written only when the stored response
                                // names a transaction id to mark; without one the response is
                                // reported unchanged.
                                val resultWithMark = if (isDeclined && lastTransactionId != null) {
                                    emvDataPurchaseResponse.withDeclinedOutcomeForReversal(lastTransactionId)
                                } else {
                                    emvDataPurchaseResponse
                                }
                                // Lower-cased with Locale.US, so "APPROVED" or "Approved" both
                                // emit Success. Any other status, such as "declined", emits an
                                // Error whose message is "Transaction declined".
                                val statusSnapshot = resultWithMark.status.lowercase(Locale.US)
                                if (statusSnapshot == "approved") {
                                    UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                                } else {
                                    UIStateManager.transactionState.tryEmit(
                                        UIStateManager.TransactionState.Error(Exception("Transaction $statusSnapshot"))
                                    )
                                }
                                // Confirmation uses the id from the possibly re-marked response
                                // together with the collected timing figures.
                                Terminal.confirmTransactionIfPossible(
                                    this@PerformCardReadCallBack.terminal,
                                    resultWithMark.lastTransaction?.id,
                                    PerformanceStats.getPerformanceStats()
                                )
                                runOnMainThread { terminalSendListener.onPurchaseApproved(resultWithMark) }
                                // The reversal is sent only when the card side declined and the
                                // stored response's own status is exactly "approved". This
                                // comparison is case-sensitive, unlike the lower-cased check
                                // above.
                                if (isDeclined && emvDataPurchaseResponse.status == "approved") {
                                    Terminal.reverseIntentSilently(this@PerformCardReadCallBack.terminal, intentId)
                                }
                            }
                            // The stored-response flow never sends a new backend request.
                            return
                        }
                        // Same declined test as in the stored-response flow; here it tells a
                        // waiting continuation or read to mark its outcome for reversal.
                        val shouldFailPendingPostOnline = Terminal.isKernelDeclined(this@PerformCardReadCallBack.terminal, jobState) ||
                            Terminal.extractIsReversalRequired(this@PerformCardReadCallBack.terminal, jobState)
                        // The result first tries to finish an exchange that is already waiting: a
                        // continuation tied to this intent, then any pending read. Only when
                        // neither consumes it does the block below send a new backend request.
                        if (
                            !Terminal.completePendingPostOnlineContinuation(
                                this@PerformCardReadCallBack.terminal,
                                reason = "reader result after online response",
                                transactionIntentId = intentId,
                                markForReversal = shouldFailPendingPostOnline
                            ) &&
                            !Terminal.completePendingRead(
                                this@PerformCardReadCallBack.terminal,
                                reason = "reader result after online response",
                                markForReversal = shouldFailPendingPostOnline
                            )
                        ) {
                        // Reconcile and contactless requests take priority over the
                        // transaction-type switch and are keyed by their own uuid, not by
                        // intentId.
                        if (reconcileRequest != null) {
                            Terminal.launchReaderSend(
                                terminal = this@PerformCardReadCallBack.terminal,
                                transactionIntentId = this.reconcileRequest.uuid,
                                send = reconcileSendAction(this@PerformCardReadCallBack.terminal, reconcileRequest),
                                suspendSend = reconcileSendSuspend(this@PerformCardReadCallBack.terminal, reconcileRequest)
                            )
                            return
                        }
                        if (contactlessRequest != null) {
                            Terminal.launchReaderSend(
                                terminal = this@PerformCardReadCallBack.terminal,
                                transactionIntentId = this.contactlessRequest.uuid,
                                send = contactlessSendAction(this@PerformCardReadCallBack.terminal, contactlessRequest),
                                suspendSend = contactlessSendSuspend(this@PerformCardReadCallBack.terminal, contactlessRequest)
                            )
                            return
                        }
                        // Shared-preferences location used by every dispatch below except routing,
                        // which carries its own location.
                        val location = this@PerformCardReadCallBack.terminal.terminalSharedPreferences.getLocationOrDefault()
                        // Each branch sends at most one backend request; a PURCHASE with no
                        // routing request, installments request or send listener sends nothing.
                        when (this@PerformCardReadCallBack.transactionType) {
                            TransactionType.PURCHASE -> {
                                if (LoggerEnabler.enableLogs) {
                                    Timber.tag("handleReadCard").d("Processing PURCHASE result for %s: installments=%s, sendListener=%s, isTip=%s", intentId, installmentsRequest != null, sendListener != null, sendListener is SendPurchaseWithTipListener)
                                }
                                // Purchase dispatch order: routing lookup, then installments, then
                                // the send listener's own flows.
                                if (routingRequest != null) {
                                    logReceiptNfcTrace(intentId, transactionType, startedAt, "dispatching routing lookup backend request")
                                    // Routing receives readerEnvelope as converted, without the
                                    // borrowed PIN envelope.
                                    Terminal.sendRoutingLookup(
                                        terminal = this@PerformCardReadCallBack.terminal,
                                        readerResult = readerEnvelope,
                                        location = routingRequest.location,
                                        intentId = intentId,
                                        listener = routingRequest.listener,
                                        info = jobState.value
                                    )
                                    return
                                } else if (installmentsRequest != null) {
                                    logReceiptNfcTrace(intentId, transactionType, startedAt, "dispatching installments backend request")
                                    // The installments request converts the reader result again
                                    // from jobState.value rather than reusing readerEnvelope.
                                    Terminal.sendPurchaseInstallments(
                                        terminal = this@PerformCardReadCallBack.terminal,
                                        readerResult = Terminal.toTerminalSdkReaderEnvelope(this@PerformCardReadCallBack.terminal, jobState.value),
                                        location = location,
                                        intentId = intentId,
                                        reference = reference,
                                        numberOfInstallments = installmentsRequest.numberOfInstallments,
                                        listener = installmentsRequest.listener,
                                        info = jobState.value
                                    )
                                    return
                                } else if (sendListener != null) {
                                    // Here any stored contact uuid counts, not only one equal to
                                    // intentId. This path therefore catches EMV-data purchases
                                    // that did not meet every condition of the stored-response
                                    // flow above.
                                    val emvDataPurchaseUuid = Terminal.lastContactTransactionUuid(this@PerformCardReadCallBack.terminal)
                                    val isEmvDataPurchase = emvDataPurchaseUuid != null
                                    if (isEmvDataPurchase) {
                                        // Cleared before dispatch so a later purchase does not see
                                        // this uuid.
                                        Terminal.setLastContactTransactionUuid(this@PerformCardReadCallBack.terminal, null)
                                    }

                                    var readerResult = readerEnvelope
                                    // Same PIN fallback as the stored-response flow, applied to
                                    // the copy that is sent.
                                    if (isEmvDataPurchase && previousEnvelopePinEnvelope != null) {
                                        readerResult = readerResult.copy(pin_envelope = previousEnvelopePinEnvelope)
                                    }
                                    if (isEmvDataPurchase) {
                                        // Taken and cleared together, so the stored response is
                                        // reported at most once.
                                        var short = Terminal.lastEmvDataPurchaseResponse(this@PerformCardReadCallBack.terminal)
                                        Terminal.setLastEmvDataPurchaseResponse(this@PerformCardReadCallBack.terminal, null)
                                        // Unlike the stored-response flow, only a required
                                        // reversal, not a kernel decline, marks this response
                                        // declined.
                                        val markForReversal = Terminal.extractIsReversalRequired(this@PerformCardReadCallBack.terminal, jobState)
                                        val lastTxId = short?.lastTransaction?.id
                                        short = if (short != null && markForReversal && lastTxId != null) {
                                            short.withDeclinedOutcomeForReversal(lastTxId)
                                        } else {
                                            short
                                        }
                                        // A stored response, if any, is reported and confirmed
                                        // first; the backend request below is launched whether or
                                        // not one was stored.
                                        if (short != null) {
                                            val purchaseResponse = short
                                            runOnMainThread { sendListener.onPurchaseApproved(purchaseResponse) }
                                            // Case-sensitive status check: only "approved" exactly
                                            // emits Success.
                                            if (purchaseResponse.status == "approved") {
                                                UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Success)
                                            } else {
                                                UIStateManager.transactionState.tryEmit(UIStateManager.TransactionState.Error(Exception("Transaction ${purchaseResponse.status}")))
                                            }
                                            Terminal.confirmTransactionIfPossible(
                                                this@PerformCardReadCallBack.terminal,
                                                purchaseResponse.lastTransaction?.id,
                                                PerformanceStats.getPerformanceStats()
                                            )
                                        }

                                        // The request runs in a coroutine on the terminal's scope,
                                        // so this callback returns before it completes.
                                        // existingTransactionId passes the stored contact uuid,
                                        // and info is the whole job state rather than its value.
                                        Terminal.scope(this@PerformCardReadCallBack.terminal).launch {
                                            Terminal.sendEmvDataPurchase(
                                                terminal = this@PerformCardReadCallBack.terminal,
                                                readerResult = readerResult,
                                                location = location,
                                                uuid = intentId,
                                                reference = reference,
                                                sendListener = sendListener,
                                                info = jobState,
                                                timestampMs = timestamp,
                                                tipAmount = tipAmount,
                                                secondaryAmount = secondaryAmount,
                                                extraAmount = extraAmount,
                                                existingTransactionId = emvDataPurchaseUuid,
                                                vas = vas
                                            )
                                        }
                                        return
                                    }

                                    // The tip variant is chosen by the listener's runtime type.
                                    // finalAmount falls back to 0 when no tip amount is set, so a
                                    // null tipAmount sends 0L. VAS is not sent, and isTip follows
                                    // tipEnabled.
                                    if (sendListener is SendPurchaseWithTipListener) {
                                        logReceiptNfcTrace(intentId, transactionType, startedAt, "dispatching purchase-with-tip backend request")
                                        Terminal.sendPurchaseWithTip(
                                            terminal = this@PerformCardReadCallBack.terminal,
                                            readerResult = readerResult,
                                            location = location,
                                            intentId = intentId,
                                            reference = reference,
                                            listener = sendListener,
                                            info = jobState.value,
                                            timestampMs = timestamp,
                                            finalAmount = tipAmount ?: 0L,
                                            secondaryAmount = secondaryAmount,
                                            extraAmount = extraAmount,
                                            adviceId = null,
                                            adviceFinalStatus = false,
                                            vas = null,
                                            isTip = tipEnabled
                                        )
                                    } else {
                                        logReceiptNfcTrace(intentId, transactionType, startedAt, "dispatching purchase backend request")
                                        // A plain purchase sends the converted VAS. tipEnabled is
                                        // passed as manualTransactionConfirmation, so enabling
                                        // tips also asks for the transaction to be confirmed
                                        // manually.
                                        Terminal.sendPurchase(
                                            terminal = this@PerformCardReadCallBack.terminal,
                                            readerResult = readerResult,
                                            location = location,
                                            transactionIntentId = intentId,
                                            reference = reference,
                                            secondaryAmount = secondaryAmount,
                                            extraAmount = extraAmount,
                                            sendListener = sendListener,
                                            info = jobState.value,
                                            vas = vas,
                                            manualTransactionConfirmation = tipEnabled
                                        )
                                    }
                                }
                            }
                            // Every non-purchase type first clears the stored contact uuid, so a
                            // stale uuid cannot send a later purchase down the EMV-data path.
                            TransactionType.REFUND -> {
                                Terminal.setLastContactTransactionUuid(this@PerformCardReadCallBack.terminal, null)
                                // An open refund needs no original transaction; otherwise
                                // refundReference names the original, and both it and
                                // refundListener must be set.
                                if (openRefundListener != null) {
                                    Terminal.sendRefundOpen(
                                        terminal = this@PerformCardReadCallBack.terminal,
                                        readerResult = readerEnvelope,
                                        location = location,
                                        intentId = intentId,
                                        reference = reference,
                                        listener = openRefundListener
                                    )
                                } else {
                                    Terminal.sendRefund(
                                        terminal = this@PerformCardReadCallBack.terminal,
                                        readerResult = readerEnvelope,
                                        location = location,
                                        intentId = intentId,
                                        originalTransactionId = refundReference!!,
                                        reference = reference,
                                        listener = refundListener!!
                                    )
                                }
                            }
                            // A purchase void requires purchaseVoidListener.
                            TransactionType.PURCHASE_VOID -> {
                                Terminal.setLastContactTransactionUuid(this@PerformCardReadCallBack.terminal, null)
                                Terminal.sendPurchaseVoid(
                                    terminal = this@PerformCardReadCallBack.terminal,
                                    readerResult = readerEnvelope,
                                    location = location,
                                    intentId = intentId,
                                    reference = reference,
                                    listener = purchaseVoidListener!!
                                )
                            }
                            // A refund void requires refundVoidListener.
                            TransactionType.REFUND_VOID -> {
                                Terminal.setLastContactTransactionUuid(this@PerformCardReadCallBack.terminal, null)
                                Terminal.refundVoid(
                                    terminal = this@PerformCardReadCallBack.terminal,
                                    readerResult = readerEnvelope,
                                    location = location,
                                    intentId = intentId,
                                    reference = reference,
                                    listener = refundVoidListener!!
                                )
                            }
                            // Authorization forwards the secondary and extra amounts, like
                            // purchase, and requires authorizeListener.
                            TransactionType.AUTHORIZATION -> {
                                Terminal.setLastContactTransactionUuid(this@PerformCardReadCallBack.terminal, null)
                                Terminal.sendAuthorize(
                                    terminal = this@PerformCardReadCallBack.terminal,
                                    readerResult = readerEnvelope,
                                    location = location,
                                    intentId = intentId,
                                    reference = reference,
                                    secondaryAmount = secondaryAmount,
                                    extraAmount = extraAmount,
                                    listener = authorizeListener!!
                                )
                            }
                            else -> {
                                // Any other transaction type reaching a reader result is logged
                                // and then thrown as IllegalArgumentException from inside the
                                // reader callback.
                                if (LoggerEnabler.enableLogs) {
                                    Timber.tag("handleReadCard").d("Transaction type not supported")
                                }
                                throw IllegalArgumentException("Transaction type not supported")
                            }
                        }
                        }
                    }
                    is ReaderJobState.Reader.Error -> {
                        // Error reported as a job state rather than an exception. Card removal is
                        // detected from the message text, and a broadcast here always marks the
                        // reader dismiss completed. There is no limit check and no reader-link
                        // recovery.
                        logReceiptNfcTrace(intentId, transactionType, startedAt, "Reader.Error state received error=${jobState.niceError.message}")
                        // A null message is passed through to the check as it stands; the fallback
                        // texts are applied only where a message is needed.
                        val isCardRemovedError = Terminal.isCardRemovedErrorMessage(this@PerformCardReadCallBack.terminal, jobState.niceError.message)
                        if (isCardRemovedError) {
                            // Recorded for the same late-result and host-action checks as in
                            // onReaderError.
                            Terminal.cardRemovedTransactions(this@PerformCardReadCallBack.terminal).add(intentId)
                            // A continuation that takes the removal as its failure ends the
                            // handling here, before any broadcast.
                            if (
                                Terminal.failPendingPostOnlineContinuationIfNeeded(
                                    this@PerformCardReadCallBack.terminal,
                                    intentId,
                                    jobState.niceError.message ?: "Card Removed Error"
                                )
                            ) {
                                return
                            }
                            // Next, any pending post-online exchange may consume the removal under
                            // the same fallback message.
                            val receivedError = Terminal.resolvePendingPostOnline(
                                this@PerformCardReadCallBack.terminal,
                                message = jobState.niceError.message ?: "Card Removed Error"
                            )
                            if (receivedError) {
                                return
                            }
                        }
                        // If a pending continuation completes with this message, it owns the
                        // outcome and the listeners are not told here.
                        if (
                            !Terminal.completePendingPostOnlineContinuationIfNeeded(
                                this@PerformCardReadCallBack.terminal,
                                jobState.niceError.message
                            )
                        ) {
                            // Main-thread broadcast in the usual first-non-null order. A null
                            // message becomes "Card Read Error" in each WeldaRiaError.
                            runOnMainThread {
                                UIStateManager.transactionState.tryEmit(
                                    UIStateManager.TransactionState.Error(
                                        WeldaRiaError(jobState.niceError.message ?: "Card Read Error")
                                    )
                                )
                                readCardListener.onError(WeldaRiaError(jobState.niceError.message ?: "Card Read Error"))
                                when {
                                    sendListener != null -> sendListener.onError(WeldaRiaError(jobState.niceError.message ?: "Card Read Error"))
                                    this.refundListener != null -> this.refundListener.onRefundError(WeldaRiaError(jobState.niceError.message ?: "Card Read Error"))
                                    this.openRefundListener != null -> this.openRefundListener.onRefundError(WeldaRiaError(jobState.niceError.message ?: "Card Read Error"))
                                    this.purchaseVoidListener != null -> this.purchaseVoidListener.onPurchaseVoidError(WeldaRiaError(jobState.niceError.message ?: "Card Read Error"))
                                    this.refundVoidListener != null -> this.refundVoidListener.onRefundVoidError(WeldaRiaError(jobState.niceError.message ?: "Card Read Error"))
                                    this.authorizeListener != null -> this.authorizeListener.onAuthorizeError(WeldaRiaError(jobState.niceError.message ?: "Card Read Error"))
                                    this.installmentsRequest != null -> this.installmentsRequest.listener.onError(WeldaRiaError(jobState.niceError.message ?: "Card Read Error"))
                                    this.reconcileRequest != null -> this.reconcileRequest.listener.onError(this@PerformCardReadCallBack.terminal, this.reconcileRequest.uuid, WeldaRiaError(jobState.niceError.message ?: "Card Read Error"))
                                    this.contactlessRequest != null -> this.contactlessRequest.listener.onError(this@PerformCardReadCallBack.terminal, this.contactlessRequest.uuid, WeldaRiaError(jobState.niceError.message ?: "Card Read Error"))
                                }
                            }
                            // Runs on the reader's thread, without waiting for the posted
                            // broadcast.
                            Terminal.markReaderDismissCompleted(this@PerformCardReadCallBack.terminal)
                        }
                    }
                    else -> {
                        // States without their own branch are checked for a host action first,
                        // then for a currency mismatch; any other state is ignored.
                        if (Terminal.isHostActionRequiredState(this@PerformCardReadCallBack.terminal, jobState)) {
                            logReceiptNfcTrace(intentId, transactionType, startedAt, "host action required state detected")
                            // A host action for a removed card is aborted with the "Card Removed
                            // Error" payload instead of being carried out.
                            if (Terminal.isCardRemovedTransaction(this@PerformCardReadCallBack.terminal, intentId)) {
                                if (LoggerEnabler.enableLogs) {
                                    Timber.tag("handleReadCard").w(
                                        "Ignoring HostActionRequired after card removal for transaction %s",
                                        intentId
                                    )
                                }
                                val errPayload = "Card Removed Error"
                                Terminal.abortHostAction(
                                    this@PerformCardReadCallBack.terminal,
                                    jobResponse = errPayload,
                                    readCardListener = readCardListener,
                                    purchaseListener = sendListener,
                                    refundListener = refundListener,
                                    openRefundListener = openRefundListener,
                                    authorizeListener = authorizeListener
                                )
                                return
                            }
                            // Everything known about the transaction is passed along, so Terminal
                            // can continue the same flow after the host action.
                            Terminal.handleHostActionRequired(
                                terminal = this@PerformCardReadCallBack.terminal,
                                jobState = jobState,
                                transactionType = transactionType,
                                intentId = intentId,
                                reference = reference,
                                readCardListener = readCardListener,
                                purchaseListener = sendListener,
                                refundListener = refundListener,
                                openRefundListener = openRefundListener,
                                authorizeListener = authorizeListener,
                                refundReference = refundReference,
                                timestamp = timestamp,
                                tipAmount = tipAmount,
                                secondaryAmount = secondaryAmount,
                                extraAmount = extraAmount,
                                routingRequest = routingRequest,
                                tipEnabled = tipEnabled,
                                purchaseVoidListener = purchaseVoidListener,
                                refundVoidListener = refundVoidListener,
                                installmentsRequest = installmentsRequest,
                                reconcileRequest = reconcileRequest,
                                contactlessRequest = contactlessRequest
                            )
                            return
                        }

                        // Checked only when the state did not require a host action.
                        if (Terminal.isCurrencyMismatchState(this@PerformCardReadCallBack.terminal, jobState)) {
                            Terminal.handleCurrencyMismatchState(
                                terminal = this@PerformCardReadCallBack.terminal,
                                jobState = jobState,
                                transactionType = transactionType,
                                intentId = intentId,
                                reference = reference,
                                readCardListener = readCardListener,
                                purchaseListener = sendListener,
                                refundListener = refundListener,
                                openRefundListener = openRefundListener,
                                refundVoidListener = refundVoidListener,
                                authorizeListener = authorizeListener,
                                timestamp = timestamp,
                                tipAmount = tipAmount,
                                secondaryAmount = secondaryAmount,
                                extraAmount = extraAmount,
                                refundReference = refundReference,
                                routingRequest = routingRequest,
                                installmentsRequest = installmentsRequest
                            )
                        }
                    }
                }
            }
        }

        /**
         * Only logs the network name when logging is on; the main-thread post runs an empty block.
         */
        override fun onPaymentNetwork(networkName: String?) {
            if (LoggerEnabler.enableLogs) {
                Timber.tag("handleReadCard").d("Payment network: $networkName")
            }
            runOnMainThread { }
        }

        /**
         * Forwarding is left to forwardCoreTransactionUiMessage, including what happens with a
         * null message.
         */
        override fun onTransactionUiMessage(message: TransactionUiMessage?) {
            forwardCoreTransactionUiMessage(readCardListener, message)
        }
    }

/*
 * This callback still reports through the listeners' older member names; each maps onto the
 * member the listener has now, with the error's message as the failure text.
 */
private fun ReadCardListener.onError(error: WeldaRiaError) = onReaderError(error.message)
/**
 * Job start is reported as onReadingStarted, so a listener hears onReadingStarted both at job
 * start and when reading begins.
 */
private fun ReadCardListener.onJobStarted() = onReadingStarted()
/**
 * onRetry reaches the listener as onReaderRetry.
 */
private fun ReadCardListener.onRetry() = onReaderRetry()
/**
 * Captured VAS data is handed on unchanged.
 */
private fun ReadCardListener.onVasRetrieved(vas: Vas) = onVasCaptured(vas)
/**
 * onReaderResult reaches the listener as onReadCardSuccess.
 */
private fun ReadCardListener.onReaderResult() = onReadCardSuccess()
/**
 * Failure adapters turn a null message into an empty string through orEmpty. Each wraps the
 * message in the failure type its listener expects.
 */
private fun SendTransactionListener.onError(error: WeldaRiaError) =
    onSendTransactionFailure(SendTransactionFailure.TransactionFailure(error.message.orEmpty()))
/**
 * An approved purchase and a declined stored response both arrive through
 * onSendTransactionCompleted; the response status tells them apart.
 */
private fun SendTransactionListener.onPurchaseApproved(response: PurchaseResponse) = onSendTransactionCompleted(response)
private fun RefundTransactionListener.onRefundError(error: WeldaRiaError) =
    onRefundTransactionFailure(RefundTransactionFailure.GeneralFailure(error.message.orEmpty()))
/**
 * Open refunds report through the open-refund failure type, separate from regular refunds.
 */
private fun OpenRefundListener.onRefundError(error: WeldaRiaError) =
    onOpenRefundFailure(OpenRefundFailure.GeneralFailure(error.message.orEmpty()))
/**
 * A purchase-void failure reuses the send-transaction failure type.
 */
private fun SendPurchaseVoidListener.onPurchaseVoidError(error: WeldaRiaError) =
    onSendPurchaseVoidFailure(SendTransactionFailure.TransactionFailure(error.message.orEmpty()))
/**
 * A refund-void failure reuses the general refund failure type.
 */
private fun RefundVoidListener.onRefundVoidError(error: WeldaRiaError) =
    onRefundVoidFailure(RefundTransactionFailure.GeneralFailure(error.message.orEmpty()))
/**
 * An authorization failure uses its own failure type.
 */
private fun AuthorizeListener.onAuthorizeError(error: WeldaRiaError) =
    onAuthorizeFailure(AuthorizeFailure.Failure(error.message.orEmpty()))
/**
 * An installments failure reuses the send-transaction failure type.
 */
private fun InstallmentsListener.onError(error: WeldaRiaError) =
    onInstallmentsFailure(SendTransactionFailure.TransactionFailure(error.message.orEmpty()))
