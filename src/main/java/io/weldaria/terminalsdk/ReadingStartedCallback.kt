/*
 * Lets a read-card listener be called as a no-argument function that reports that card reading has
 * started.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

internal class ReadingStartedCallback internal constructor(
    private val listener: ReadCardListener,
) : () -> Any? {
    override fun invoke() {
        notifyReadingStarted()
    }

    internal fun notifyReadingStarted() {
        listener.onReadingStarted()
    }
}
