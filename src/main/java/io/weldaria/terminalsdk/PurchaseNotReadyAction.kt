package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Function object for handling purchase operations when the terminal is not ready.
 * This class is responsible for notifying the ReadCardListener of terminal not ready errors.
 *
 * @property readCardListener The listener for card reading events that will be notified of the error.
 */
internal class PurchaseNotReadyAction(
    private val readCardListener: ReadCardListener
) : () -> Unit {

    /**
     * Executes the action to notify the ReadCardListener of the terminal not ready error.
     * Delegates to the readCardListener.onReaderError() method with an appropriate error message.
     */
    override fun invoke() {
        // Notify listener of the terminal not ready error
        readCardListener.onReaderError("Terminal not ready")
    }
}
