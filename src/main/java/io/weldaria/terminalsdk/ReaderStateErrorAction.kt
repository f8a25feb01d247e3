package io.weldaria.terminalsdk

import io.weldaria.softpos.library.ReaderJobState
import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Action that executes when a reader error occurs
 * 
 * @property readCardListener The listener to notify about errors
 * @property state The current reader job state
 * @invoke Notifies listener about reader error with error message and returns void
 */
internal class ReaderStateErrorAction(
    private val readCardListener: ReadCardListener,
    private val state: ReaderJobState
) : () -> Unit {
    override fun invoke() {
        // state must be ReaderJobState.Reader.Error; any other subtype makes the cast throw before
        // the listener is called.
        readCardListener.onReaderError((state as ReaderJobState.Reader.Error).niceError.message)
    }
}
