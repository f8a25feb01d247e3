package io.weldaria.terminalsdk

import android.os.SystemClock
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

/**
 * Collects reader UI transaction states. On a final Success / Error it schedules the in-flight
 * release check and clears the correlation tags; when the blocking reader state changes it
 * reports how long the previous one lasted and restarts the stall watchdog.
 */
internal class StallWatchdogCollector(
    private val terminal: Terminal,
    private val lastBlockingState: Ref.ObjectRef<UIStateManager.TransactionState?>,
    private val blockingStateSince: Ref.LongRef,
    private val scope: CoroutineScope,
) : FlowCollector<UIStateManager.TransactionState> {
    /**
     * Terminal-state handling runs first. Watchdog handling then runs for every value, terminal or
     * not.
     */
    override suspend fun emit(value: UIStateManager.TransactionState) {
        // Success and Error are the SDK-final states: record the release snapshot for the
        // in-flight request, keyed on its normalized id, and start its release check.
        val isTransactionTerminal = value is UIStateManager.TransactionState.Success || value is UIStateManager.TransactionState.Error
        if (isTransactionTerminal) {
            val correlationId = Terminal.currentInFlightIntentId
            // Normalize before the lookup so variant spellings of the same id still match.
            val normalizedCorrelationId = correlationId?.let { PurchaseSlotRegistry.normalizeKey(it) }
            // With no in-flight id, or an id not in inFlightIntents, no release snapshot or check
            // is made. The correlation tags are still cleared.
            if (correlationId != null && normalizedCorrelationId != null && Terminal.inFlightIntents.containsKey(normalizedCorrelationId)) {
                // Only Success counts as approved; Error is recorded as not approved.
                val isApproved = value is UIStateManager.TransactionState.Success
                if (isApproved) terminal.markInFlightSubStage("approved-awaiting-delivery")
                Terminal.terminalAwaitingRelease[normalizedCorrelationId] =
                    Terminal.Companion.TerminalAwaitingRelease(
                        elapsedRealtime = SystemClock.elapsedRealtime(),
                        approved = isApproved,
                    )
                // Both ids are passed: the normalized one matches the map key, and the raw one is
                // kept as received.
                terminal.launchTerminalReleaseInvariantCheck(normalizedCorrelationId, correlationId)
            }
            // The correlation tags are no longer valid once the transaction has ended.
            terminal.clearCorrelationTags(
                "intent_id",
                "amount",
                "transaction_type",
            )
        }
        // Stall watchdog only rides the blocking reader states.
        val readerUiState = value.takeIf { terminal.isBlockingReaderDismissTransactionState(state = value) }
        // States are compared by class, so a repeat of the same state type with different data
        // keeps the running watchdog.
        val currentState = readerUiState?.javaClass?.kotlin
        val previousState = lastBlockingState.element?.javaClass?.kotlin
        if (currentState != previousState) {
            // Report how long the previous blocking state lasted.
            lastBlockingState.element?.let { oldState ->
                val durationMs = SystemClock.elapsedRealtime() - blockingStateSince.element
                // A failing breadcrumb must not stop the watchdog from being replaced below.
                runCatching {
                    CrashReportingHelper.addBreadcrumb(
                        category = "stall",
                        message = "stall: ${oldState.javaClass.kotlin.simpleName} resolved after ${durationMs}ms -> ${value.javaClass.kotlin.simpleName}",
                        level = "INFO",
                    )
                }
            }
            // Replace the old watchdog; start a new one only on a blocking reader state.
            terminal.stallWatchdogJob?.cancel()
            if (readerUiState != null) {
                blockingStateSince.element = SystemClock.elapsedRealtime()
                // simpleName is null for anonymous classes, so "InFlight" is the fallback tag.
                val tag = readerUiState.javaClass.kotlin.simpleName ?: "InFlight"
                terminal.stallWatchdogJob = terminal.launchStallWatchdog(tag)
            } else {
                terminal.stallWatchdogJob = null
            }
            terminal.refreshInFlightMarker()
        }
        // A null is stored too, so re-entering a blocking state after a non-blocking one counts as
        // a change.
        lastBlockingState.element = readerUiState
    }
}
