/*
 * Adapts QrPaymentUiListener events into calls on a wrapped QrRefundListener. Status responses are
 * forwarded unchanged, and exceptions pass straight through to the same listener.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.QrStatusResponse
import io.weldaria.terminalsdk.listeners.QrPaymentUiListener
import io.weldaria.terminalsdk.listeners.QrRefundListener
import io.weldaria.terminalsdk.listeners.failures.QrRefundFailure
import io.weldaria.terminalsdk.utils.WeldariaException

class RoutingLookupDefaultPaymentListener internal constructor(
    private val listener: QrRefundListener,
) : QrPaymentUiListener {

    /**
     * The completed, failed and expired events all reach onQrRefundSuccess with the response
     * untouched, so the listener can tell these outcomes apart only from the response contents.
     */
    override fun onQrPaymentStatusCompleted(status: QrStatusResponse) {
        listener.onQrRefundSuccess(status)
    }

    override fun onQrPaymentStatusFailed(status: QrStatusResponse) {
        listener.onQrRefundSuccess(status)
    }

    override fun onQrPaymentStatusExpired(status: QrStatusResponse) {
        listener.onQrRefundSuccess(status)
    }

    /**
     * A message-only failure is also raised as a local WeldariaException, after the refund failure.
     */
    override fun onQrPaymentFailure(message: String) {
        listener.onQrRefundFailure(QrRefundFailure.GeneralFailure(message))
        listener.onWeldariaException(WeldariaException.local(message))
    }

    /**
     * No wrapping happens here: the same exception instance reaches the refund listener.
     */
    override fun onWeldariaException(weldaRiaException: WeldariaException) {
        listener.onWeldariaException(weldaRiaException)
    }

}
