package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Function object for handling purchase operation errors.
 * This class is responsible for notifying the ReadCardListener of purchase errors.
 *
 * @property readCardListener The listener for card reading events that will be notified of the error.
 * @property e The exception that occurred during the purchase operation.
 */
internal class PurchaseErrorAction(
    private val readCardListener: ReadCardListener,
    private val e: Exception
) : () -> Unit {

    /**
     * Executes the action to notify the ReadCardListener of the purchase error.
     * Delegates to the readCardListener.onReaderError() method with the exception message.
     */
    override fun invoke() {
        // Notify listener of the purchase error
        readCardListener.onReaderError(e.message)
    }
}
