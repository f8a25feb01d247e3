/*
 * Reports an out-of-range QR refund amount to a TipTransactionListener as a general
 * tip-transaction failure, then as a local WeldariaException, with one fixed message for both.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.TipTransactionListener
import io.weldaria.terminalsdk.listeners.failures.TipTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Handles invalid payment amount for QR refund
 */
internal class QrRefundInvalidAmountAction(
    private val listener: TipTransactionListener
) : () -> Unit {

    override fun invoke() {
        val exception = WeldariaException.local(MESSAGE)
        listener.onTipTransactionFailure(TipTransactionFailure.GeneralFailure(MESSAGE))
        listener.onWeldariaException(exception)
    }

    private companion object {
        /**
         * The bounds live only in this text; this class checks no amount against them.
         */
        const val MESSAGE = "Invalid payment amount. Must be between 1 and 999999999999 minor units."
    }
}
