/*
 * When invoked, tells a QR refund listener that the refund UUID is missing, first as a general
 * refund failure, then as a local Weldaria exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.QrRefundListener
import io.weldaria.terminalsdk.listeners.failures.QrRefundFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class QrRefundUuidRequiredCallback(
    private val listener: QrRefundListener
) : Function0<Unit> {
    override fun invoke() {
        reportMissingRefundUuid()
    }

    private fun reportMissingRefundUuid() {
        // Both callbacks carry the same fixed text.
        val exception = WeldariaException.local("refundUUID is required.")
        listener.onQrRefundFailure(QrRefundFailure.GeneralFailure("refundUUID is required."))
        listener.onWeldariaException(exception)
    }
}
