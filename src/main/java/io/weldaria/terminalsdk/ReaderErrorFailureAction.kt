/*
 * Reports a reader error from the PIN flow to one listener in two ways: first as a transaction
 * failure carrying the error's message, then as a WeldariaException built from the same error.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.SendTransactionListener
import io.weldaria.terminalsdk.listeners.failures.SendTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class ReaderErrorFailureAction(
    private val listener: SendTransactionListener,
    private val error: WeldaRiaError
) : () -> Unit {
    override operator fun invoke() {
        // Throws ClassCastException unless the listener also implements WeldariaExceptionCallback,
        // before anything is reported.
        val callback = listener as WeldariaExceptionCallback
        val exception = WeldariaException.fromReaderError(error)
        // Falls back to a fixed text when the reader error carries no message.
        listener.onSendTransactionFailure(
            SendTransactionFailure.TransactionFailure(error.message ?: "Reader error during PIN flow")
        )
        callback.onWeldariaException(exception)
    }
}
