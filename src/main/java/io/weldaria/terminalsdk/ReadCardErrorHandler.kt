/*
 * Builds a handler that reports a read-card exception to a listener through three callbacks:
 * reader error, read-card failure, then the Weldaria exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * The expression body returns a lambda, so nothing is reported until the caller invokes that
 * lambda.
 */
internal fun Terminal.readCardErrorHandler(listener : ReadCardListener, e : Exception)= {
    reportReadCardError(listener, e)
}

private fun reportReadCardError(listener: ReadCardListener, e: Exception) {
    // The Weldaria exception wraps the original exception, while the other two callbacks receive
    // only its message.
    val exception = WeldariaException.fromThrowable(e)

    // e.message may be null and is passed on unchanged; the listener must implement
    // WeldariaExceptionCallback.
    listener.onReaderError(e.message)
    listener.onReadCardFailure(ReadCardFailure.GeneralFailure(e.message))
    (listener as WeldariaExceptionCallback).onWeldariaException(exception)
}
