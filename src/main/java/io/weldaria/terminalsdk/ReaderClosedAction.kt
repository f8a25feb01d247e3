package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Action that executes when reader is closed
 * 
 * @property readCardListener The listener to notify about closed state
 * @invoke Notifies listener that reader is closed and returns void
 */
internal class ReaderClosedAction(
    private val readCardListener: ReadCardListener
) : () -> Unit {
    /**
     * Forwards to onReaderClosed once per invocation; it keeps no state and does nothing else.
     */
    override fun invoke() {
       readCardListener.onReaderClosed()
    }
}
