package io.weldaria.terminalsdk

import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Action that executes when a reader error occurs
 * 
 * @property readCardListener The listener to notify about errors
 * @property error The WeldaRia error containing error information
 * @invoke Notifies listener about reader error with error message and returns void
 */
internal class ReaderErrorMessageAction(
    private val readCardListener: ReadCardListener,
    private val error: WeldaRiaError
) : () -> Unit {
    override fun invoke() {
       // Forwards the error's message unchanged. Unlike the link failure path, no fallback text is
       // substituted here.
       readCardListener.onReaderError(error.message)
    }
}
