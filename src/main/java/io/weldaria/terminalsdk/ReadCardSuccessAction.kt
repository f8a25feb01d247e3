package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Action that executes when card read is successful
 * 
 * @property readCardListener The listener to notify about success
 * @invoke Notifies listener about successful card read and returns void
 */
internal class ReadCardSuccessAction(
    private val readCardListener: ReadCardListener
) : () -> Unit {
    /**
     * Forwards to onReadCardSuccess once per invocation; it keeps no state and does nothing else.
     */
    override fun invoke() {
        readCardListener.onReadCardSuccess()
    }
}
