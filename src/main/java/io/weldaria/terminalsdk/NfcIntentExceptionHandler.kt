/*
 * Reports a caught error in the cancel flow to a QrCancelListener when invoked with no arguments.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.QrCancelListener
import io.weldaria.terminalsdk.listeners.failures.QrCancelFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class NfcIntentExceptionHandler(
    private val listener: QrCancelListener,
    private val error: Throwable,
    private val message: String
) : () -> Unit {
    override fun invoke() = reportError()

    private fun reportError() {
        // The exception wraps the stored Throwable, while the failure carries the separate message
        // given at construction, so the two can describe the error differently.
        val exception = WeldariaException.fromThrowable(error)
        listener.onQrCancelFailure(QrCancelFailure.GeneralFailure(message))
        listener.onWeldariaException(exception)
    }
}
