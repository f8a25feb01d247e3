/*
 * Reports a QR refund countdown timeout to the refund listener as a general failure with a fixed
 * message.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.QrRefundListener
import io.weldaria.terminalsdk.listeners.failures.QrRefundFailure

internal class RoutingLookupDefaultRefundTimeout(
    private val listener: QrRefundListener,
) : Function0<Unit> {

    override fun invoke() {
        listener.onQrRefundFailure(QrRefundFailure.GeneralFailure("QR refund timed out."))
    }
}
