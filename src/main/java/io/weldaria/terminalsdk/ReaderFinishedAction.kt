package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Action that executes when reader finishes card reading
 * 
 * @property readCardListener The listener to notify about finish state
 * @invoke Notifies listener that reader has finished and returns void
 */
internal class ReaderFinishedAction(
    private val readCardListener: ReadCardListener
) : () -> Unit {
    /**
     * Forwards to onReaderFinished once per invocation; it keeps no state and does nothing else.
     */
    override fun invoke() {
        readCardListener.onReaderFinished()
    }
}
