package io.weldaria.terminalsdk

import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/** Reports a transaction failure to the listener. */
internal class TransactionFailureReporter(
    private val listener: SendTransactionListener,
    private val message: String
) : () -> Unit {
    override fun invoke() = reportFailure()

    private fun reportFailure() {
        val e = WeldariaException.local(message)
        // The typed failure goes out first. The listener must also implement
        // WeldariaExceptionCallback, or the cast after this call throws.
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(message)
        )
        (listener as WeldariaExceptionCallback).onWeldariaException(e)
    }
}
