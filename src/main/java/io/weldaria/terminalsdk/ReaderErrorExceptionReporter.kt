/*
 * Reports a caught exception to a read-card listener as a reader error with its message, then as a
 * wrapped WeldariaException; unlike ReadCardExceptionFailureReporter, it sends no ReadCardFailure.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

internal class ReaderErrorExceptionReporter(
    private val listener: ReadCardListener,
    private val exception: Exception
) : Function0<Unit> {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        val exceptionReporter: WeldariaExceptionCallback = listener
        val weldariaException: WeldariaException = WeldariaException.fromThrowable(exception)
        listener.onReaderError(exception.message)
        exceptionReporter.onWeldariaException(weldariaException)
    }
}
