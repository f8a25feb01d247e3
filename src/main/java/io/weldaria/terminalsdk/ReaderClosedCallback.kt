package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Wraps a ReadCardListener so the reader-closed event can be passed as a function.
 */
internal class ReaderClosedCallback(
    private val listener: ReadCardListener,
) : Function0<Unit> {
    override fun invoke() {
        listener.onReaderClosed()
    }
}
