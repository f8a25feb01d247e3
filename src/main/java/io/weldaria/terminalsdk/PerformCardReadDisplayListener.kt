package io.weldaria.terminalsdk

import io.weldaria.softpos.reader_ui.ReaderUIDisplayListener
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.LoggerEnabler
import io.weldaria.terminalsdk.utils.runOnMainThread
import timber.log.Timber

/**
 * Implementation of ReaderUIDisplayListener for handling card reading display events.
 * This class handles the UI display state changes during card reading operations.
 *
 * @property readCardListener The listener for card reading events that this class delegates to.
 */
class PerformCardReadDisplayListener(
    private val readCardListener: ReadCardListener
) : ReaderUIDisplayListener {

    /**
     * Called when the reader UI is closed.
     * Logs the event and notifies the read card listener through the main thread.
     */
    override fun onClosed() {
        // Logging is gated on LoggerEnabler.enableLogs, so nothing is logged unless it is switched
        // on.
        if (LoggerEnabler.enableLogs) Timber.tag("handleReadCard").d("Reader closed")
        // The listener is not called directly here; ReaderClosedAction is handed to
        // runOnMainThread, which runs it.
        runOnMainThread(ReaderClosedAction(readCardListener))
    }

    /**
     * Called when the reader UI is displayed.
     * Logs the event and notifies the read card listener through the main thread.
     */
    override fun onDisplayed() {
        if (LoggerEnabler.enableLogs) Timber.tag("handleReadCard").d("Reader displayed")
        // This is the same hand-off as onClosed, using ReaderDisplayedAction.
        runOnMainThread(ReaderDisplayedAction(readCardListener))
    }
}
