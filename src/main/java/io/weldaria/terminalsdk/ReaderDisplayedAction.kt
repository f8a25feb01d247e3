package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Action that executes when reader is displayed
 * 
 * @property readCardListener The listener to notify about displayed state
 * @invoke Notifies listener that reader is displayed and returns void
 */
internal class ReaderDisplayedAction(
    private val readCardListener: ReadCardListener
) : () -> Unit {
    /**
     * Forwards to onReaderDisplayed once per invocation; it keeps no state and does nothing else.
     */
    override fun invoke() {
         readCardListener.onReaderDisplayed()
    }
}
