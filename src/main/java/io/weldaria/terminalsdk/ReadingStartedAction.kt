package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Action that executes when reading process starts
 * 
 * @property readCardListener The listener to notify about reading started event
 * @invoke Notifies listener that reading has started and returns void
 */
internal class ReadingStartedAction(
    private val readCardListener: ReadCardListener
) : () -> Unit {
    /**
     * Forwards to onReadingStarted once per invocation; it keeps no state and does nothing else.
     */
    override fun invoke() {
       readCardListener.onReadingStarted()
    }
}
