package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Action that executes when terminal is not ready
 * 
 * @property readCardListener The listener to notify about errors
 * @invoke Notifies listener that terminal is not ready and returns void
 */
internal class TerminalNotReadyAction(
    private val readCardListener: ReadCardListener
) : () -> Unit {
    /**
     * Always passes the same fixed text to onReaderError, so listeners can only match on that
     * text.
     */
    override fun invoke() {
        readCardListener.onReaderError("Terminal not ready")
    }
}
