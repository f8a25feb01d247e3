package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

private class ReaderErrorReporter(
    private val listener: ReadCardListener,
    private val message: String,
) : () -> Unit {
    /**
     * The listener must also implement WeldariaExceptionCallback. Otherwise the cast throws after
     * onReaderError has already run.
     */
    override fun invoke() {
        val exception = WeldariaException.local(message)
        listener.onReaderError(message)
        (listener as WeldariaExceptionCallback).onWeldariaException(exception)
    }
}
