package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Action that executes when PIN is being entered
 * 
 * @property readCardListener The listener to notify about PIN state
 * @invoke Notifies listener that PIN is being entered and returns void
 */
internal class PinEnteringAction(
    private val readCardListener: ReadCardListener
) : () -> Unit {
    /**
     * Forwards to onPinEntering once per invocation; it keeps no state and does nothing else.
     */
    override fun invoke() {
        readCardListener.onPinEntering()
    }
}
