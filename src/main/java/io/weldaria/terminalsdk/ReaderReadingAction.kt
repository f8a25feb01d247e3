package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Action that executes when reader is reading card
 * 
 * @property readCardListener The listener to notify about reading state
 * @invoke Notifies listener that reader is reading and returns void
 */
internal class ReaderReadingAction(
    private val readCardListener: ReadCardListener
) : () -> Unit {
    /**
     * Forwards to onReaderReading once per invocation; it keeps no state and does nothing else.
     */
    override fun invoke() {
         readCardListener.onReaderReading()
    }
}
