package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

internal class ReaderNotReadyAction(
    private val listener: ReadCardListener,
) : () -> Unit {

    override fun invoke() {
        notifyNotReady()

    }

    /**
     * The listener must also implement WeldariaExceptionCallback. The reader error comes before the
     * exception, and both use the same text.
     */
    private fun notifyNotReady() {
        val callback = listener as WeldariaExceptionCallback
        val error = WeldariaException.local("Terminal not ready")
        listener.onReaderError("Terminal not ready")
        callback.onWeldariaException(error)
    }
}
