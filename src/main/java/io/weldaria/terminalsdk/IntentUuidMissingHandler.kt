/*
 * Reports a missing intentUUID to a QrRefundListener when invoked with no arguments.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.QrRefundListener
import io.weldaria.terminalsdk.listeners.failures.QrRefundFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class IntentUuidMissingHandler(private val listener: QrRefundListener) : () -> Unit {
    override fun invoke() = reportFailure()

    private fun reportFailure() {
        val message = "intentUUID is required."
        val exception = WeldariaException.local(message)
        // The refund failure is sent before the exception, and both carry the same fixed message
        // text.
        listener.onQrRefundFailure(QrRefundFailure.GeneralFailure(message))
        listener.onWeldariaException(exception)
    }
}
