package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Handler for "terminal not ready" errors.
 */
class TerminalNotReadyHandler(private val listener: ReadCardListener) : () -> Unit {
    override fun invoke() = reportNotReady()

    /**
     * Throws ClassCastException if the listener does not also implement WeldariaExceptionCallback.
     */
    fun reportNotReady() {
        (listener as WeldariaExceptionCallback).run {
            val notReady = WeldariaException.local("Terminal not ready")
            // The reader error is sent before the structured exception.
            listener.onReaderError("Terminal not ready")
            onWeldariaException(notReady)
        }
    }
}
