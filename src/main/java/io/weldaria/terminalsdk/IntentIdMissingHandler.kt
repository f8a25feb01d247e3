/*
 * Reports a missing intentId to a QrVoidListener when invoked with no arguments.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.QrVoidListener
import io.weldaria.terminalsdk.listeners.failures.QrVoidFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class IntentIdMissingHandler(private val listener: QrVoidListener) : () -> Unit {
    override fun invoke() = reportFailure()

    private fun reportFailure() {
        val message = "intentId is required."
        val exception = WeldariaException.local(message)
        // The failure callback fires before the exception callback, and both carry the same fixed
        // message.
        listener.onQrVoidFailure(QrVoidFailure.GeneralFailure(message))
        listener.onWeldariaException(exception)
    }
}
