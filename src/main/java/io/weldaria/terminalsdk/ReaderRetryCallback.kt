package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.ReadCardListener

/**
 * Wraps a ReadCardListener so the reader-retry event can be passed as a function.
 */
internal class ReaderRetryCallback(
    private val listener: ReadCardListener,
) : Function0<Unit> {
    override fun invoke() {
        listener.onReaderRetry()
    }
}
