/*
 * Builds a handler that reports a stalled open refund, using the terminal's stalled-transaction
 * message for both the failure and the local exception.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.OpenRefundListener
import io.weldaria.terminalsdk.listeners.failures.OpenRefundFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal fun Terminal.refundWithoutTapStalled(listener: OpenRefundListener) = {
    reportStalled(listener)
}

/**
 * The cast in this function runs before either callback, so if it fails, neither callback is
 * reached.
 */
private fun Terminal.reportStalled(listener: OpenRefundListener) {
    val exception = WeldariaException.local(stalledTransactionMessage)

    (listener as WeldariaExceptionCallback).also {
        // The open-refund failure is delivered before the Weldaria exception.
        listener.onOpenRefundFailure(OpenRefundFailure.GeneralFailure(stalledTransactionMessage))
        it.onWeldariaException(exception)
    }
}
