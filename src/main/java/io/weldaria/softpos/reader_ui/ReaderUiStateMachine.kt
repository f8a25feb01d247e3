/*
 * Reduces reader and transaction events into immutable ReaderUiState snapshots: each method takes
 * the current state and one event and returns either a modified copy or the same instance
 * unchanged. The caller owns the state and must feed each result back in as the next current
 * value; startSession gives the first value and closeSession the last. Success, Error and Closed
 * are absorbing, so once one is reached onReaderState, onTransactionState and the prompt handlers
 * return their input unchanged. Reader events can only advance the pre-card-read phases or jump to
 * card-read, PIN or error, while transaction events drive processing, DCC, routing and completion.
 */
package io.weldaria.softpos.reader_ui

import io.weldaria.softpos.library.ReaderJobState
import io.weldaria.softpos.library.TransactionUiMessage
import io.weldaria.softpos.reader_ui.utils.Localizer
import java.io.IOException

/**
 * Has no fields of its own, so one instance can serve any number of sessions.
 */
internal class ReaderUiStateMachine {

    /**
     * Starts at Idle with every optional field null through the data-class defaults.
     */
    fun startSession(sessionId: String): ReaderUiState = ReaderUiState(
        sessionId = sessionId,
        phase = ReaderUiPhase.Idle
    )

    /**
     * Keeps sessionId but clears every payload field, including paymentNetworkRid; since Closed is
     * terminal, later reader, transaction and prompt events are ignored, and onPaymentNetwork also
     * returns early on Closed.
     */
    fun closeSession(current: ReaderUiState): ReaderUiState = current.copy(
        phase = ReaderUiPhase.Closed,
        errorMessage = null,
        routingExecuteDeadlineEpochMs = null,
        installmentOptions = null,
        dccData = null,
        processingMessageEn = null,
        processingMessageAr = null,
        readerPromptEn = null,
        readerPromptAr = null,
        paymentNetworkRid = null
    )

    fun onReaderState(current: ReaderUiState, state: ReaderJobState): ReaderUiState {
        // Success, Error and Closed absorb every reader event, so a late reader callback cannot
        // overwrite a final outcome.
        if (isTerminalPhase(current.phase)) return current
        // While a routing choice is pending, reader events are ignored so the deadline and
        // installment options stay in place; only onTransactionState can move out of these two
        // phases.
        if (current.phase == ReaderUiPhase.RoutingAwaitingExecute || current.phase == ReaderUiPhase.RoutingAwaitingInstallmentSelection) {
            return current
        }

        // The two name-matched Reader subtypes are tested before the type checks and both show
        // CardRead; installmentOptions and paymentNetworkRid are kept by every branch of this
        // when.
        return when {
            state.isHostActionRequiredState() -> {
                current.copy(
                    phase = ReaderUiPhase.CardRead,
                    errorMessage = null,
                    routingExecuteDeadlineEpochMs = null,
                    dccData = null,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            // Unlike the host-action branch above, this keeps routingExecuteDeadlineEpochMs.
            state.isCurrencyMismatchState() -> {
                current.copy(
                    phase = ReaderUiPhase.CardRead,
                    errorMessage = null,
                    dccData = null,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            // Job start and waiting only move forward from Idle, Waiting, Reading or Retry; for
            // example, with phase CardRead or Dcc a late Waiting event returns current unchanged.
            // Processing messages are cleared here but reader prompts are kept.
            state is ReaderJobState.JobStarted || state is ReaderJobState.Reader.Waiting -> {
                if (current.phase.isPreCardReadPhase()) {
                    current.copy(phase = ReaderUiPhase.Waiting, processingMessageEn = null, processingMessageAr = null)
                } else {
                    current
                }
            }
            // Same forward-only rule: Retry can go to Reading, but Pin or Processing stays as it
            // is.
            state is ReaderJobState.Reader.Reading -> {
                if (current.phase.isPreCardReadPhase()) {
                    current.copy(phase = ReaderUiPhase.Reading, processingMessageEn = null, processingMessageAr = null)
                } else {
                    current
                }
            }
            // A retry is shown only before the card is read; a retry arriving after CardRead is
            // ignored.
            state is ReaderJobState.Reader.Retry -> {
                if (current.phase.isPreCardReadPhase()) {
                    current.copy(phase = ReaderUiPhase.Retry, processingMessageEn = null, processingMessageAr = null)
                } else {
                    current
                }
            }
            // A completed read clears the routing deadline, DCC data and all messages but keeps
            // installment options and any recorded network RID.
            state is ReaderJobState.Reader.ReaderResult -> {
                current.copy(
                    phase = ReaderUiPhase.CardRead,
                    errorMessage = null,
                    routingExecuteDeadlineEpochMs = null,
                    dccData = null,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            // Entering PIN from the reader keeps the routing deadline and installment options,
            // unlike the Pin transaction state, which clears both.
            state is ReaderJobState.Pin.Entering -> {
                current.copy(
                    phase = ReaderUiPhase.Pin,
                    errorMessage = null,
                    dccData = null,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            // The error text comes from niceError.message; Error is terminal, so this is the last
            // reader update the session accepts.
            state is ReaderJobState.Reader.Error -> {
                current.copy(
                    phase = ReaderUiPhase.Error,
                    errorMessage = state.niceError.message,
                    routingExecuteDeadlineEpochMs = null,
                    dccData = null,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            else -> current
        }
    }

    /**
     * There is no routing guard here, because transaction events are what move the state out of
     * RoutingAwaitingExecute and RoutingAwaitingInstallmentSelection. The when is an expression
     * over the TransactionState subtypes with no else branch, so adding a subtype fails to compile
     * until it is handled here.
     */
    fun onTransactionState(current: ReaderUiState, state: UIStateManager.TransactionState): ReaderUiState {
        if (isTerminalPhase(current.phase)) return current
        return when (state) {
            is UIStateManager.TransactionState.Success -> {
                // Success clears every payload field except sessionId and paymentNetworkRid and
                // then absorbs all further events.
                current.copy(
                    phase = ReaderUiPhase.Success,
                    errorMessage = null,
                    routingExecuteDeadlineEpochMs = null,
                    installmentOptions = null,
                    dccData = null,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            is UIStateManager.TransactionState.Error -> {
                // Prefers message and falls back to localizedMessage; both can be null, which
                // leaves errorMessage null in the Error phase.
                current.copy(
                    phase = ReaderUiPhase.Error,
                    errorMessage = state.t.message ?: state.t.localizedMessage,
                    routingExecuteDeadlineEpochMs = null,
                    installmentOptions = null,
                    dccData = null,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            is UIStateManager.TransactionState.DccSelection -> {
                // DCC keeps the routing deadline and installment options already present and only
                // swaps in the DCC data.
                current.copy(
                    phase = ReaderUiPhase.Dcc,
                    errorMessage = null,
                    dccData = state.data,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            // Plain Processing clears both localized messages, while ProcessingMessage below
            // supplies them.
            UIStateManager.TransactionState.Processing -> {
                current.copy(
                    phase = ReaderUiPhase.Processing,
                    errorMessage = null,
                    routingExecuteDeadlineEpochMs = null,
                    installmentOptions = null,
                    dccData = null,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            is UIStateManager.TransactionState.ProcessingMessage -> {
                // Keeps routingExecuteDeadlineEpochMs but drops installment options.
                current.copy(
                    phase = ReaderUiPhase.Processing,
                    errorMessage = null,
                    installmentOptions = null,
                    dccData = null,
                    processingMessageEn = state.messageEn,
                    processingMessageAr = state.messageAr,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            UIStateManager.TransactionState.Pin -> {
                current.copy(
                    phase = ReaderUiPhase.Pin,
                    errorMessage = null,
                    routingExecuteDeadlineEpochMs = null,
                    installmentOptions = null,
                    dccData = null,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            is UIStateManager.TransactionState.RoutingAwaitingExecute -> {
                // Stores the new deadline and clears any installment list left from an earlier
                // installment-selection state.
                current.copy(
                    phase = ReaderUiPhase.RoutingAwaitingExecute,
                    errorMessage = null,
                    routingExecuteDeadlineEpochMs = state.deadlineEpochMs,
                    installmentOptions = null,
                    dccData = null,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            is UIStateManager.TransactionState.RoutingAwaitingInstallmentSelection -> {
                // Both the deadline and the options come from the event; from here onReaderState
                // ignores reader events until another transaction state arrives.
                current.copy(
                    phase = ReaderUiPhase.RoutingAwaitingInstallmentSelection,
                    errorMessage = null,
                    routingExecuteDeadlineEpochMs = state.deadlineEpochMs,
                    installmentOptions = state.options,
                    dccData = null,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
            UIStateManager.TransactionState.Idle -> {
                current.copy(
                    phase = when (current.phase) {
                        ReaderUiPhase.RoutingAwaitingExecute,
                        ReaderUiPhase.RoutingAwaitingInstallmentSelection,
                        ReaderUiPhase.Processing,
                        ReaderUiPhase.Pin -> ReaderUiPhase.Idle
                        else -> current.phase
                    },
                    errorMessage = null,
                    routingExecuteDeadlineEpochMs = null,
                    installmentOptions = null,
                    dccData = null,
                    processingMessageEn = null,
                    processingMessageAr = null,
                    readerPromptEn = null,
                    readerPromptAr = null
                )
            }
        }
    }

    /**
     * Passes on only insert-card prompts and only before the card is read; a null message goes
     * through with null texts, which clears the English prompt, while any other non-null message
     * leaves the state unchanged.
     */
    fun onTransactionUiMessage(current: ReaderUiState, message: TransactionUiMessage?): ReaderUiState {
        if (isTerminalPhase(current.phase)) return current
        if (!current.phase.isPreCardReadPhase()) {
            return current
        }
        if (message != null && !message.isInsertCardPrompt()) {
            return current
        }
        return onInsertCardPrompt(
            current,
            messageAr = message?.messageAr,
            messageEn = message?.messageEn,
            messageTr = message?.messageTr
        )
    }

    /**
     * Repeats the phase guards because it is internal and can be called directly. Only the two
     * prompt fields change; blank texts become null, and the second prompt is whatever
     * Localizer.selectSecondaryMessage returns for the Arabic and Turkish texts.
     */
    internal fun onInsertCardPrompt(
        current: ReaderUiState,
        messageAr: String?,
        messageEn: String?,
        messageTr: String?
    ): ReaderUiState {
        if (isTerminalPhase(current.phase)) return current
        if (!current.phase.isPreCardReadPhase()) {
            return current
        }

        val secondaryMessage = Localizer.selectSecondaryMessage(
            messageAr = messageAr,
            messageTr = messageTr
        )

        return current.copy(
            readerPromptEn = messageEn?.takeIf { it.isNotBlank() },
            readerPromptAr = secondaryMessage?.takeIf { it.isNotBlank() }
        )
    }

    @Throws(IOException::class)
    fun onPaymentNetwork(current: ReaderUiState, paymentNetworkRid: String?): ReaderUiState {
        // Only Closed blocks this, so a RID can still be recorded after Success or Error; a null
        // or blank RID keeps the stored value, so this method never clears it.
        if (current.phase == ReaderUiPhase.Closed) return current
        val normalizedRid = paymentNetworkRid.normalizeRid() ?: return current
        return current.copy(paymentNetworkRid = normalizedRid)
    }

    private fun isTerminalPhase(phase: ReaderUiPhase): Boolean =
        phase == ReaderUiPhase.Success || phase == ReaderUiPhase.Error || phase == ReaderUiPhase.Closed

    /**
     * Phases in which no card has been read yet; only these accept waiting, reading and retry
     * events and prompt updates.
     */
    private fun ReaderUiPhase.isPreCardReadPhase(): Boolean =
        this == ReaderUiPhase.Idle ||
            this == ReaderUiPhase.Waiting ||
            this == ReaderUiPhase.Reading ||
            this == ReaderUiPhase.Retry

    private fun TransactionUiMessage.isInsertCardPrompt(): Boolean {
        // Trims and compares case-insensitively against two exact phrases: " please insert card "
        // matches, "INSERT OR TAP CARD" does not.
        val normalizedEn = messageEn.trim()
        return normalizedEn.equals("INSERT CARD", ignoreCase = true) ||
            normalizedEn.equals("PLEASE INSERT CARD", ignoreCase = true)
    }

    /**
     * Matched by the runtime class's simple name rather than by type, so only a Reader subtype
     * named exactly HostActionRequired qualifies; renaming that class makes this check false.
     */
    private fun ReaderJobState.isHostActionRequiredState(): Boolean =
        this is ReaderJobState.Reader &&
            javaClass.simpleName == "HostActionRequired"

    /**
     * Same name-based match, here for a Reader subtype named CurrencyMismatch.
     */
    private fun ReaderJobState.isCurrencyMismatchState(): Boolean =
        this is ReaderJobState.Reader &&
            javaClass.simpleName == "CurrencyMismatch"

    /**
     * Trims, upper-cases and keeps only letters and digits, so " ab-12 3" becomes "AB123"; null,
     * blank or all-punctuation input yields null.
     */
    @Throws(IOException::class)
    private fun String?.normalizeRid(): String? {
        val normalized = (this ?: "")
            .trim()
            .uppercase()
            .filter { it.isLetterOrDigit() }
        if (normalized.isBlank()) return null
        return normalized
    }
}
