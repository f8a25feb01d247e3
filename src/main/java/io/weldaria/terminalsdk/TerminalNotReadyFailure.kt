package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

internal class TerminalNotReadyFailure(private val listener: ReadCardListener) : () -> Unit {
    override fun invoke() = notifyFailure()

    /**
     * The listener must also implement WeldariaExceptionCallback; otherwise the cast throws after
     * onReaderError has already run.
     */
    fun notifyFailure() {
        val error = "Terminal not ready"
        val exception = WeldariaException.local(error)
        listener.onReaderError(error)
        (listener as WeldariaExceptionCallback).onWeldariaException(exception)
    }
}
