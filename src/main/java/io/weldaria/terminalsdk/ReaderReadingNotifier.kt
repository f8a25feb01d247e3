/*
 * Adapts a ReadCardListener into a no-argument function that signals reader reading.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

internal class ReaderReadingNotifier(
    private val listener: ReadCardListener,
) : () -> Unit {
    override fun invoke() {
        listener.onReaderReading()
    }
}
