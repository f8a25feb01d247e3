/*
 * Reports a user cancel to the refund listener as a success, carrying a locally built CANCELLED
 * status response.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.listeners.QrRefundListener

internal class RoutingLookupDefaultRefundSuccess(
    private val listener: QrRefundListener,
) : Function0<Unit> {

    override fun invoke() {
        listener.onQrRefundSuccess(QrStatusResponse(statusRaw = "CANCELLED", message = "User cancelled"))
    }
}
