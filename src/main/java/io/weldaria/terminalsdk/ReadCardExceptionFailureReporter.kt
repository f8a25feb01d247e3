/*
 * Turns a caught exception into three reports on one read-card listener, in this order: a reader
 * error with the exception's message, a GeneralFailure with that message, then the exception
 * wrapped by WeldariaException.fromThrowable through the listener's exception callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class ReadCardExceptionFailureReporter(
    private val listener: ReadCardListener,
    private val exception: Exception
) : Function0<Unit> {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        val exceptionReporter: WeldariaExceptionCallback = listener
        val weldariaException: WeldariaException = WeldariaException.fromThrowable(exception)
        // Throwable.message may be null, and it is passed on unchanged to both of these calls.
        listener.onReaderError(exception.message)
        listener.onReadCardFailure(
            ReadCardFailure.GeneralFailure(exception.message)
        )
        exceptionReporter.onWeldariaException(weldariaException)
    }
}
