/*
 * Adapts a ReadCardListener into a no-argument function that signals reader waiting.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

internal class ReaderWaitingNotifier(
    private val listener: ReadCardListener,
) : () -> Unit {
    override fun invoke() {
        listener.onReaderWaiting()
    }
}
