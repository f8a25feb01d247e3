/*
 * Reports a terminal that is not ready to a read-card listener: a reader error, then a local
 * WeldariaException, both with the text "Terminal not ready"; no ReadCardFailure is sent.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.utils.WeldariaException

internal class ReaderErrorNotReadyReporter(private val listener: ReadCardListener) : Function0<Unit> {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        val exceptionReporter: WeldariaExceptionCallback = listener
        val exception: WeldariaException = WeldariaException.local("Terminal not ready")
        listener.onReaderError("Terminal not ready")
        exceptionReporter.onWeldariaException(exception)
    }
}
