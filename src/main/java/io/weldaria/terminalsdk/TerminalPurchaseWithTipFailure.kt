/*
 * Turns an exception from a purchase-with-tip attempt into two listener callbacks: a transaction
 * failure with the exception's message, then a Weldaria exception built from the throwable itself.
 */
package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.SendPurchaseWithTipListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException
import kotlin.jvm.functions.Function0

internal class TerminalPurchaseWithTipFailure(
    private val listener: SendPurchaseWithTipListener,
    private val error: Exception
): Function0<Unit>{
    override fun invoke() = reportFailure()

    fun reportFailure() {
        // Unlike the reporters above, this keeps the whole throwable rather than only its text.
        val exception = WeldariaException.fromThrowable(error)
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(
                error.message
                    ?: "Unexpected error during purchase with tip"
            )
        )
        listener.onWeldariaException(exception)
    }
}
