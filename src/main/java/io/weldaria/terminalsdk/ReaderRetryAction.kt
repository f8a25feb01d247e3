package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Action that executes when reader needs to retry
 * 
 * @property readCardListener The listener to notify about retry state
 * @invoke Notifies listener that reader is retrying and returns void
 */
internal class ReaderRetryAction(
    private val readCardListener: ReadCardListener
) : () -> Unit {
    /**
     * Forwards to onReaderRetry once per invocation; it keeps no state and does nothing else.
     */
    override fun invoke() {
         readCardListener.onReaderRetry()
    }
}
