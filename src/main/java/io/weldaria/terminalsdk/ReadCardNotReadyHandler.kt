/*
 * Builds a handler that tells a read-card listener the terminal is not ready, using the same fixed
 * message for all three callbacks.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Returns a lambda, so the report happens only when the caller invokes it.
 */
internal fun Terminal.readCardNotReadyHandler( listener : ReadCardListener)= {
    reportNotReady(listener)
}

private fun reportNotReady(listener: ReadCardListener) {
    // This one string feeds the local exception, the reader error and the general failure alike.
    val message = "Terminal not ready"
    val exception = WeldariaException.local(message)

    // The listener must also implement WeldariaExceptionCallback, or the final cast throws.
    listener.onReaderError(message)
    listener.onReadCardFailure(ReadCardFailure.GeneralFailure(message))
    (listener as WeldariaExceptionCallback).onWeldariaException(exception)
}
