/*
 * Reports a terminal that is not ready to a read-card listener in three ways, all with the text
 * "Terminal not ready": a reader error, a GeneralFailure, then a local WeldariaException through
 * the listener's exception callback.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.ReadCardListener
import io.weldaria.terminalsdk.listeners.failures.ReadCardFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class TerminalCopyLambda3(
    private val listener: ReadCardListener
) : Function0<Unit> {
    override fun invoke() {
        reportFailure()
    }

    private fun reportFailure() {
        val exceptionReporter: WeldariaExceptionCallback = listener
        val exception: WeldariaException = WeldariaException.local("Terminal not ready")
        listener.onReaderError("Terminal not ready")
        listener.onReadCardFailure(ReadCardFailure.GeneralFailure("Terminal not ready"))
        exceptionReporter.onWeldariaException(exception)
    }
}
