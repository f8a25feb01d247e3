package io.weldaria.terminalsdk

import io.weldaria.softpos.library.PinJobState
import io.weldaria.softpos.reader_ui.UIStateManager
import io.weldaria.terminalsdk.listeners.AuthorizeListener
import io.weldaria.terminalsdk.listeners.WeldariaExceptionCallback
import io.weldaria.terminalsdk.listeners.failures.AuthorizeFailure
import io.weldaria.terminalsdk.utils.WeldariaException

/** Reports a PIN read error to the UI state and the listener. */
internal class PinReadErrorHandler(
    private val state: PinJobState,
    private val listener: AuthorizeListener
) : () -> Unit {
    override fun invoke() = reportPinError()

    private fun reportPinError() {
        // state must be PinJobState.Pin.Error. Any other state makes this cast throw before the UI
        // or the listener hears anything.
        UIStateManager.transactionState.tryEmit(
            UIStateManager.TransactionState.Error(
                Throwable((state as PinJobState.Pin.Error).value.message)
            )
        )
        val e = WeldariaException.local(
            "Pin Read Error: ${(state as PinJobState.Pin.Error).value.message}"
        )
        // Same text as the exception above. The listener must also implement
        // WeldariaExceptionCallback for the cast below.
        listener.onAuthorizeFailure(
            AuthorizeFailure.Failure(
                "Pin Read Error: ${(state as PinJobState.Pin.Error).value.message}"
            )
        )
        (listener as WeldariaExceptionCallback).onWeldariaException(e)
    }
}
