package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Notifies the listener that the reader was dismissed.
 */
internal class UnsupportedMessageAction(
    private val listener: ReadCardListener,
) : () -> Unit {

    override fun invoke() {
        reportReaderDismissed()
    }

    private fun reportReaderDismissed() {
        // An unsupported message is reported only as a dismissal, with no failure callback.
        listener.onReaderDismissed()
    }
}
