package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.data.dto.RefundResponse
import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.OpenRefundFailure
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Reports an open refund (a refund with no original intent) to a refund listener.
 */
internal class OpenRefundAdapter(private val delegate: RefundTransactionListener) : OpenRefundListener {
    override fun onOpenRefundCompleted(refundResponse: RefundResponse) =
        delegate.onRefundTransactionCompleted(refundResponse)

    override fun onOpenRefundFailure(openRefundFailure: OpenRefundFailure) = when (openRefundFailure) {
        is OpenRefundFailure.GeneralFailure ->
            delegate.onRefundTransactionFailure(RefundTransactionFailure.GeneralFailure(openRefundFailure.message))
    }

    override fun onWeldariaException(weldaRiaException: WeldariaException) =
        delegate.onWeldariaException(weldaRiaException)
}
