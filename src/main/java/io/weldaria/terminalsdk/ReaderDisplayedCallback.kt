package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Wraps a ReadCardListener so the reader-displayed event can be passed as a function.
 */
internal class ReaderDisplayedCallback(
    private val listener: ReadCardListener,
) : Function0<Unit> {
    override fun invoke() {
        listener.onReaderDisplayed()
    }
}
