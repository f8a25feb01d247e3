package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

internal class ReaderNotReadyFailure(private val listener: ReadCardListener) : Function0<Unit> {
    override fun invoke() {
        notifyFailure()
    }

    /**
     * Sends the same text as TerminalNotReadyFailure. The listener must also implement
     * WeldariaExceptionCallback, or the cast throws.
     */
    fun notifyFailure() {
        val message = "Terminal not ready"
        val exception = WeldariaException.local(message)
        listener.onReaderError(message)
        (listener as WeldariaExceptionCallback).onWeldariaException(exception)
    }
}
