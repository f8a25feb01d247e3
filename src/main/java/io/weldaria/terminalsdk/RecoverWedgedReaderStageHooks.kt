package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.utils.CrashReportingHelper
import io.weldaria.terminalsdk.utils.ReaderStageWedgeRecovery
import io.weldaria.terminalsdk.utils.runOnMainThread

/**
 * Reader-stage wedge recovery hooks backed by the live [Terminal] state.
 */
class RecoverWedgedReaderStageHooks(
    private val terminal: Terminal,
) : ReaderStageWedgeRecovery.Hooks {

    override fun isStillWedged(stage: String): Boolean {
        // Wedged only while the SAME stage is still in flight AND the reader UI is pending
        // dismissal, and the current transaction state does not block dismissing the reader.
        val sameStage = synchronized(Terminal.readerStageWatchdogLock) {
            // A mismatch means the watchdog is now tracking a different stage, so the stage passed
            // in is no longer treated as wedged.
            Terminal.readerStageWatchdogStage == stage
        }
        val dismissPending = synchronized(terminal.readerDismissLock) {
            // A non-null dismiss signal means reader UI dismissal is still pending.
            terminal.readerDismissSignal != null
        }
        val blocking = terminal.isBlockingReaderDismissTransactionState(
            UIStateManager.transactionState.value
        )
        // The three reads take separate locks, so this is a snapshot that can change right after
        // returning.
        return sameStage && dismissPending && !blocking
    }

    override fun cancelReaderRead() {
        // dismissReaderUi runs on the main thread; any failure is swallowed.
        runOnMainThread {
            runCatching {
                terminal.activeReaderCore.dismissReaderUi()
            }
        }
    }

    /**
     * Seconds are truncated, so 45_900 ms reports "45s". The Boolean from notifyReaderTimeoutError
     * is returned unchanged.
     */
    override fun deliverTerminalTimeout(stage: String, wedgedMs: Long): Boolean =
        terminal.notifyReaderTimeoutError(
            "Reader timed out after ${wedgedMs / 1000}s (stage: $stage); transaction cancelled"
        )

    override fun onRecovered(stage: String, wedgedMs: Long, callbackDelivered: Boolean) {
        // Records a breadcrumb and a WARNING message for the recovered wedge; reporting failures are ignored.
        runCatching {
            CrashReportingHelper.addBreadcrumb(
                category = "stall",
                message = "reader-wedge recovery: force-cancelled reader stuck in $stage >${wedgedMs / 1000}s; " +
                    "terminalCallbackDelivered=$callbackDelivered",
                level = "WARNING",
            )

            CrashReportingHelper.captureMessage(
                message = "stuck-watchdog: reader-wedge auto-recovered ($stage)",
                level = "WARNING",
                tags = mapOf(
                    "marker" to "reader_wedge_recovered",
                    "stage" to stage,
                    "wedgedMs" to wedgedMs.toString(),
                    "terminalCallbackDelivered" to callbackDelivered.toString(),
                ),
            )
        }
    }
}
