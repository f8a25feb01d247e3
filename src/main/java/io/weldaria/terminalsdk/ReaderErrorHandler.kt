package io.weldaria.terminalsdk

import io.weldaria.softpos.utils.WeldaRiaError
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/** Fail the caller's listener when the card read errors while awaiting the PIN. */
internal class ReaderErrorHandler(
    private val listener: AuthorizeListener,
    private val readerError: WeldaRiaError
) : () -> Unit {
    override fun invoke() = reportReaderError()

    private fun reportReaderError() {
        val e = WeldariaException.fromReaderError(readerError)
        // The fallback text covers reader errors without a message; the exception above is built
        // from the whole error regardless.
        val errorMessage = readerError.message ?: "Reader error during PIN flow"
        // The listener must also implement WeldariaExceptionCallback, or the cast after this
        // callback throws.
        listener.onAuthorizeFailure(
            AuthorizeFailure.Failure(errorMessage)
        )
        (listener as WeldariaExceptionCallback).onWeldariaException(e)
    }
}
