/*
 * Wraps a read-card listener and a caught exception in a no-argument action that reports the
 * failure twice: first as a reader error, then as a converted Weldaria exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

internal class ReaderErrorAction(
    private val listener: ReadCardListener,
    private val exception: Exception,
) : () -> Unit {

    override fun invoke() {
        notifyError()

    }

    /**
     * The listener must also implement WeldariaExceptionCallback.
     */
    private fun notifyError() {
        val callback = listener as WeldariaExceptionCallback
        val error = WeldariaException.fromThrowable(exception)
        // Passes the raw exception message, which may be null.
        listener.onReaderError(exception.message)
        callback.onWeldariaException(error)
    }
}
