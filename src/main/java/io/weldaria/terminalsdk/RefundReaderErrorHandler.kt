/*
 * Reports a reader error raised during a refund to the listener, failure first and then the
 * exception. Unlike the PIN read error handlers, it posts nothing to the UI state flow.
 */
package io.weldaria.terminalsdk

import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.listeners.RefundTransactionListener
import io.weldaria.terminalsdk.listeners.failures.RefundTransactionFailure
import io.weldaria.terminalsdk.utils.WeldariaException

internal class RefundReaderErrorHandler(
    private val listener: RefundTransactionListener,
    private val readerError: WeldaRiaError
) : () -> Unit {

    override fun invoke() {
        emitReaderError()
    }

    private fun emitReaderError() {
        val error = WeldariaException.fromReaderError(readerError)
        // Falls back to a fixed text when the reader error has no message, so the GeneralFailure
        // never carries null. The exception, by contrast, is built from the error object itself.
        val message = readerError.message ?: "Reader error during PIN flow"

        listener.onRefundTransactionFailure(
            RefundTransactionFailure.GeneralFailure(message)
        )

        listener.onWeldariaException(error)
    }
}
