/*
 * Reports a message from the mark-reader-processed step to a QrRefundListener, first as a general
 * refund failure and then as a local exception with the same text.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.QrRefundListener
import io.weldaria.terminalsdk.listeners.failures.QrRefundFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class MarkReaderProcessedErrorHandler(
    private val listener: QrRefundListener
) : (String) -> Unit {
    override fun invoke(message: String) {
        val exception = WeldariaException.local(message)
        listener.onQrRefundFailure(QrRefundFailure.GeneralFailure(message))
        listener.onWeldariaException(exception)
    }
}
