package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Action that executes when reader is waiting for card
 * 
 * @property readCardListener The listener to notify about waiting state
 * @invoke Notifies listener that reader is waiting and returns void
 */
internal class ReaderWaitingAction(
    private val readCardListener: ReadCardListener
) : () -> Unit {
    /**
     * Forwards to onReaderWaiting once per invocation; it keeps no state and does nothing else.
     */
    override fun invoke() {
        readCardListener.onReaderWaiting()
    }
}
