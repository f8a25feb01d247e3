/*
 * Builds a String-taking lambda that reports a void failure with the given message, first to the
 * void listener and then as a local Weldaria exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.VoidListener
import io.weldaria.terminalsdk.listeners.failures.VoidFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * The caller supplies the message only when it invokes the returned lambda, so one handler can
 * report different messages.
 */
internal fun Terminal.refundVoidFailureHandler(listener: VoidListener) = { message: String ->
    reportVoidFailure(listener, message)
}

private fun reportVoidFailure(listener: VoidListener, message: String) {
    val exception = WeldariaException.local(message)

    // The listener must also be a WeldariaExceptionCallback, or the cast after this throws.
    listener.onVoidFailure(VoidFailure.Failure(message))
    (listener as WeldariaExceptionCallback).onWeldariaException(exception)
}
