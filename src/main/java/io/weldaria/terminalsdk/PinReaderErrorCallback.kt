/*
 * Reports a reader error raised during the PIN flow. It gives the listener a failure and then an
 * exception built from the WeldaRiaError, in that order.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class PinReaderErrorCallback(
    private val listener: SendTransactionListener,
    private val error: WeldaRiaError,
) : Function0<Unit> {
    override fun invoke() {
        // The listener must also implement WeldariaExceptionCallback; otherwise this cast throws
        // before any listener call.
        val callback = listener as WeldariaExceptionCallback
        // Built before either callback runs, so both notifications describe the same error.
        val exception = WeldariaException.fromReaderError(error)
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(error.message ?: "Reader error during PIN flow"),
        )
        callback.onWeldariaException(exception)
    }
}
