/*
 * Reports a missing originalIntentId to a QrVoidListener when invoked with no arguments.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.QrVoidListener
import io.weldaria.terminalsdk.listeners.failures.QrVoidFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class OriginalIntentIdMissingHandler(private val listener: QrVoidListener) : () -> Unit {
    override fun invoke() = reportFailure()

    private fun reportFailure() {
        val message = "originalIntentId is required."
        val exception = WeldariaException.local(message)
        // The void failure is sent before the exception, and both carry the same fixed message
        // text.
        listener.onQrVoidFailure(QrVoidFailure.GeneralFailure(message))
        listener.onWeldariaException(exception)
    }
}
