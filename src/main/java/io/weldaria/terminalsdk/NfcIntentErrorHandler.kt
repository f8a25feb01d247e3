/*
 * Reports a cancel-flow error message to a QrCancelListener, first as a general failure and then
 * as a local exception built from the same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.QrCancelListener
import io.weldaria.terminalsdk.listeners.failures.QrCancelFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class NfcIntentErrorHandler(
    private val listener: QrCancelListener
) : (String) -> Unit {
    override fun invoke(message: String) {
        val exception = WeldariaException.local(message)
        listener.onQrCancelFailure(QrCancelFailure.GeneralFailure(message))
        listener.onWeldariaException(exception)
    }
}
