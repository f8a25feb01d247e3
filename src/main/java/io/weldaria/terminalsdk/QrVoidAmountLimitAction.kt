/*
 * Reports an exceeded QR void amount limit to a TipTransactionListener as a general
 * tip-transaction failure, then as a local WeldariaException, with one fixed message for both.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.TipTransactionListener
import io.weldaria.terminalsdk.listeners.failures.TipTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/**
 * Handles amount limit exceeded for QR void
 */
internal class QrVoidAmountLimitAction(
    private val listener: TipTransactionListener
) : () -> Unit {

    override fun invoke() {
        val exception = WeldariaException.local(MESSAGE)
        listener.onTipTransactionFailure(TipTransactionFailure.GeneralFailure(MESSAGE))
        listener.onWeldariaException(exception)
    }

    private companion object {
        /**
         * The limit is stated only in this text; this class compares no amount against it.
         */
        const val MESSAGE = "Transaction amount exceeds the maximum limit of 50,000.00"
    }
}
