/*
 * Reports a void-flow error message to a QrVoidListener, first as a general failure and then as a
 * local exception built from the same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.QrVoidListener
import io.weldaria.terminalsdk.listeners.failures.QrVoidFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class InFlightErrorHandler(private val listener: QrVoidListener) : (String) -> Unit {
    override fun invoke(message: String) {
        val exception = WeldariaException.local(message)
        listener.onQrVoidFailure(QrVoidFailure.GeneralFailure(message))
        listener.onWeldariaException(exception)
    }
}
