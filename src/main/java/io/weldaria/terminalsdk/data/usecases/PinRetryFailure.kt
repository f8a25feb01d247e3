/*
 * Reports an exceeded PIN retry count when invoked. It sends the same fixed text to the failure
 * callback and, wrapped as a local WeldariaException, to onWeldariaException, and it never changes
 * the UI transaction state.
 */
package io.weldaria.terminalsdk.data.usecases

import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class PinRetryFailure(
    private val listener: SendTransactionListener,
) : () -> Unit {
    override fun invoke() {
        report()
    }

    private fun report() {
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(
                "Pin retry count exceeded, please try again later."
            )
        )
        listener.onWeldariaException(
            WeldariaException.local(
                "Pin retry count exceeded, please try again later."
            )
        )
    }
}
